#!/usr/bin/env python3
"""Builds target/fwx/fw-extras.apk: a second package named "android" (id 0x01) holding the public framework
resource names of API 35 (read from Robolectric's android-all jar) that Debian's framework-res.apk (API 29)
lacks, each pinned to its real id. aapt v1 takes it as a second -I, so library resources that name newer
framework attributes (android:lStar, ...) compile. The values are placeholders: at run time Robolectric
serves the real SDK 35 framework.
"""
import glob
import os
import re
import subprocess
import sys

FW = '/usr/share/android-framework-res/framework-res.apk'
TYPES = ['attr', 'color', 'string', 'id', 'bool', 'dimen', 'drawable', 'integer', 'array']
PLACEHOLDER = {
    'attr': '<attr name="{0}"/>',
    'color': '<color name="{0}">#ff000000</color>',
    'string': '<string name="{0}">{0}</string>',
    'id': '<item type="id" name="{0}"/>',
    'bool': '<bool name="{0}">false</bool>',
    'dimen': '<dimen name="{0}">0dp</dimen>',
    'drawable': '<drawable name="{0}">#00000000</drawable>',
    'integer': '<integer name="{0}">0</integer>',
    'array': '<array name="{0}"/>',
}


def android_all():
    repo = os.environ.get('MAVEN_REPO', os.path.expanduser('~/.m2/repository'))
    jars = glob.glob(os.path.join(repo, 'org/robolectric/android-all/15-robolectric-14663667-2/*.jar'))
    return [j for j in jars if not j.endswith('-sources.jar')][0]


def main(out):
    have = set()
    dump = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True).stdout
    for m in re.finditer(r'resource 0x[0-9a-f]+ android:\^?(\w+)(?:-private)?/([\w.]+)', dump):
        have.add((m.group(1), m.group(2)))
    jar = android_all()
    values, public = [], []
    for t in TYPES:
        text = subprocess.run(['javap', '-constants', '-cp', jar, 'android.R$' + t],
                              capture_output=True, text=True).stdout
        for m in re.finditer(r'public static final int (\w+) = (-?\d+);', text):
            name, rid = m.group(1), int(m.group(2)) & 0xffffffff
            if (t, name) in have or (rid >> 24) != 1:
                continue
            values.append(PLACEHOLDER[t].format(name))
            public.append('<public type="%s" name="%s" id="0x%08x"/>' % (t, name, rid))
    os.makedirs(os.path.join(out, 'res/values'), exist_ok=True)
    with open(os.path.join(out, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(out, 'res/values/values.xml'), 'w') as f:
        f.write('<resources>\n' + '\n'.join(values) + '\n</resources>\n')
    with open(os.path.join(out, 'res/values/public.xml'), 'w') as f:
        f.write('<resources>\n' + '\n'.join(public) + '\n</resources>\n')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(out, 'AndroidManifest.xml'),
                    '-S', os.path.join(out, 'res'), '-I', FW, '-F', os.path.join(out, 'fw-extras.apk')],
                   check=True, capture_output=True)


if __name__ == '__main__':
    main(sys.argv[1])
