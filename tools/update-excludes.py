#!/usr/bin/env python3
"""Recompute the compiler <excludes> of pom.xml: first-commit files that don't compile yet.
Run from /work/main (or pass the repo dir). Prints new (non-first-commit) files that fail."""
import subprocess, sys, os, re, tempfile
repo = sys.argv[1] if len(sys.argv) > 1 else '/work/main'
os.chdir(repo)
M2 = os.path.expanduser('~/.m2/repository')
cp = ':'.join([M2 + '/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar',
               M2 + '/org/jooq/joor-java-8/0.9.15/joor-java-8-0.9.15.jar',
               'target/aar/viewpager/classes.jar', 'target/aar/core/classes.jar',
               'target/aar/customview/classes.jar', 'target/aar/annotation/annotation-1.8.1.jar'])
first = set(l for l in subprocess.run(['git', 'ls-tree', '-r', '--name-only', subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[0]], capture_output=True, text=True).stdout.split() if l.endswith('.java'))
files = []
for root in ('src/main/java', 'stubs/java'):
    for d, _, fs in os.walk(root):
        files += [os.path.join(d, f) for f in fs if f.endswith('.java')]
cur = sorted(files)
bad = set()
out = tempfile.mkdtemp()
for i in range(60):
    with open(out + '/args', 'w') as f:
        f.write('\n'.join(cur))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '--release', '17', '-proc:none',
                        '-implicit:none', '-sourcepath', '/nonexistent', '-cp', cp, '-d', out + '/o', '@' + out + '/args'],
                       capture_output=True, text=True)
    nb = set(re.findall(r'^(\S+\.java):\d+: error', r.stdout + r.stderr, re.M))
    if not nb:
        break
    bad |= nb
    cur = [c for c in cur if c not in nb]
excl = sorted(b[len('src/main/java/'):] for b in bad if b in first)
newbad = sorted(b for b in bad if b not in first)
pom = open('pom.xml').read()
block = '\n'.join('            <exclude>%s</exclude>' % b for b in excl)
pom = re.sub(r'<excludes>.*?</excludes>', '<excludes>\n' + block + '\n          </excludes>', pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('compiling: %d files; excluded first-commit files: %d' % (len(cur), len(excl)))
if newbad:
    print('NEW FILES THAT DO NOT COMPILE (fix them):')
    for b in newbad:
        print('  ' + b)
