#!/usr/bin/env python3
"""Rewrites the unzipped AARs' res folders (target/aars/*/res) in place so that Debian's aapt v1 reads them.

The libraries are built with aapt2, which accepts a few forms aapt v1 does not:
<id name="x"/> in values, format= on a redefined android: attr, a fraction <dimen>, <macro>, and
forward @id/ references in layouts. Each is rewritten to the aapt v1 form with the same meaning.
Idempotent: a folder once patched is marked and skipped.
"""
import os
import re
import sys

ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)')
ANDROID_ATTR_FORMAT = re.compile(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"')
ANDROID_ATTR_FORMAT2 = re.compile(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")')
FRACTION_DIMEN = re.compile(r'<dimen\s+name="([^"]+)">\s*(-?[0-9.]+%p?)\s*</dimen>')
MACRO = re.compile(r'<macro\s+name="([^"]+)">(.*?)</macro>\s*', re.S)


def patch_tree(res):
    macros = {}
    files = []
    for root, _, names in os.walk(res):
        for name in names:
            if name.endswith('.xml'):
                files.append(os.path.join(root, name))
    for path in files:
        for m in MACRO.finditer(open(path, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()
    for path in files:
        text = open(path, encoding='utf-8').read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = ID_TAG.sub(r'<item type="id" name="\1"/>', new)
            new = ANDROID_ATTR_FORMAT.sub(r'\1', new)
            new = ANDROID_ATTR_FORMAT2.sub(r'\1\2', new)
            new = FRACTION_DIMEN.sub(r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            new = MACRO.sub('', new)
        else:
            new = new.replace('"@id/', '"@+id/')
        for name, value in macros.items():
            new = new.replace('@macro/' + name, value)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def main(top):
    for name in sorted(os.listdir(top)):
        res = os.path.join(top, name, 'res')
        mark = os.path.join(top, name, '.patched')
        if os.path.isdir(res) and not os.path.exists(mark):
            patch_tree(res)
            open(mark, 'w').close()


if __name__ == '__main__':
    main(sys.argv[1])
