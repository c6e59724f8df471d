#!/usr/bin/env python3
"""Writes one R.java per library package, as the Android build does: the symbols of each AAR's R.txt,
with the final values taken from the app's R.java that aapt wrote.
   usage: lib-r.py <generated sources dir> <app manifest> <dir holding the unpacked AARs>"""
import os, re, sys

gen, manifest, aar_dir = sys.argv[1:4]
app_pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
app_r = os.path.join(gen, *app_pkg.split('.'), 'R.java')
src = re.sub(r'/\*\*.*?\*/', '', open(app_r).read(), flags=re.S)
open(app_r, 'w').write(src)
values = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', src, flags=re.S):
    for f in re.finditer(r'public static final (int(?:\[\])?) (\w+)\s*=\s*(\{.*?\}|[^;]+);', m.group(2), flags=re.S):
        values[(m.group(1), f.group(2))] = (f.group(1), ' '.join(f.group(3).split()))
packages = {}
for name in sorted(os.listdir(aar_dir)):
    d = os.path.join(aar_dir, name)
    rtxt, man = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
    if name.startswith('com.android.support.') or not os.path.isfile(rtxt) or not os.path.isfile(man):
        continue
    pkg = re.search(r'package="([^"]+)"', open(man).read()).group(1)
    syms = packages.setdefault(pkg, set())
    for line in open(rtxt):
        parts = line.split()
        if len(parts) >= 3:
            syms.add((parts[1], parts[2]))
fields = 0
for pkg, syms in packages.items():
    if pkg == app_pkg or not syms:
        continue
    by_type = {}
    for t, n in sorted(syms):
        if (t, n) in values:
            by_type.setdefault(t, []).append((n,) + values[(t, n)])
    out = ['package %s;\n\npublic final class R {' % pkg]
    for t, fs in sorted(by_type.items()):
        out.append('    public static final class %s {' % t)
        out += ['        public static final %s %s = %s;' % (jt, n, v) for n, jt, v in fs]
        out.append('    }')
        fields += len(fs)
    out.append('}\n')
    path = os.path.join(gen, *pkg.split('.'))
    os.makedirs(path, exist_ok=True)
    open(os.path.join(path, 'R.java'), 'w').write('\n'.join(out))
print('lib-r: %d library R classes, %d fields' % (len(packages), fields))
