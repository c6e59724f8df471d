#!/bin/bash
# Compiles src/main/AndroidManifest.xml and src/main/res with the AARs' resources (Debian's aapt v1):
# target/aapt/resources.ap_ (what Robolectric loads), the app's R.java, and one R.java per library package.
#   usage: aapt.sh <app basedir> <app build dir> <dir holding the unpacked AARs>
set -euo pipefail
BASE=${1:?basedir}
BUILD=${2:?build dir}
AAR_DIR=${3:?aar dir}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
OUT=$BUILD/aapt
GEN=$BUILD/generated-sources/aapt
mkdir -p "$OUT" "$GEN"
res_args=(-S "$BASE/src/main/res")   # the first -S wins on a name clash: the app before the libraries
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  case $(basename "$d") in com.android.support.*) continue;; esac  # old support library: same attrs as AndroidX
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
done
assets=$OUT/assets   # src/main/assets, where Robolectric's test_config.properties finds them
rm -rf "$assets"; mkdir -p "$assets"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$assets/"
inputs=("$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$AAR_DIR" "$(dirname "$0")")
[ -d "$BASE/src/main/assets" ] && inputs+=("$BASE/src/main/assets")
stamp=$(find "${inputs[@]}" -maxdepth 3 -printf '%p %T@\n' | sort | md5sum)
if [ -f "$OUT/resources.ap_" ] && [ -f "$OUT/.stamp" ] && [ "$(cat "$OUT/.stamp")" = "$stamp" ]; then
  echo "aapt: up to date"; exit 0
fi
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$assets" -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_"
python3 "$(dirname "$0")/lib-r.py" "$GEN" "$BASE/src/main/AndroidManifest.xml" "$AAR_DIR"
echo "$stamp" > "$OUT/.stamp"
