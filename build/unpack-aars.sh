#!/bin/bash
# android-libs module: unzip every AAR that maven-dependency-plugin:copy wrote to <build>/aar-files
# into <build>/aar/<group.artifact-version>/ and make its resources readable for aapt v1.
#   usage: unpack-aars.sh <build dir>
set -euo pipefail
BUILD=${1:?build dir}
mkdir -p "$BUILD/aar"
for f in "$BUILD"/aar-files/*.aar; do
  d=$BUILD/aar/$(basename "$f" .aar)
  if [ -d "$d" ] && [ ! "$f" -nt "$d" ]; then continue; fi
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  # an AAR without code still needs a jar for the system-scope dependency
  [ -f "$d/classes.jar" ] || (cd "$d" && mkdir -p .empty && jar cf classes.jar -C .empty . && rmdir .empty)
  # aapt v1 does not know the <id name="x"/> short form
  if [ -d "$d/res" ]; then
    { grep -rlZ --include='*.xml' '<id name=' "$d/res" 2>/dev/null || true; } \
      | xargs -0 -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)"\s*>\s*</id>#<item type="id" name="\1"/>#g'
  fi
  touch "$d"
done
echo "unpack-aars: $(ls "$BUILD/aar" | wc -l) AARs in $BUILD/aar"
