#!/usr/bin/env python3
"""Copies the resource folder and pins each resource id to its value in the first commit's R.java.

usage: pin_ids.py R.java src/main/res target/res target/generated-sources/r
Writes values/public.xml for every resource that exists and that R.java names, and declares each
R.id as <item type="id"> so that aapt 1 can make it public.
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

r_java, src, out, r_out = sys.argv[1:5]
os.makedirs(r_out, exist_ok=True)  # aapt writes R.java there but makes no folders
ids = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
    if m and kind != 'styleable':
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out) if os.path.isdir(src) else os.makedirs(out)
os.makedirs(os.path.join(out, 'values'), exist_ok=True)

VALUE_TYPES = {'string-array': 'array', 'integer-array': 'array', 'array': 'array'}
exists = set()
for folder in sorted(os.listdir(out)):
    kind = folder.split('-')[0]
    path = os.path.join(out, folder)
    for name in sorted(os.listdir(path)):
        if kind != 'values':
            exists.add((kind, name.split('.')[0]))
            continue
        for el in ET.parse(os.path.join(path, name)).getroot():
            if el.tag == 'declare-styleable':
                exists.update(('attr', a.get('name')) for a in el if a.tag == 'attr' and 'android:' not in a.get('name'))
            elif el.tag == 'item':
                exists.add((el.get('type'), el.get('name')))
            elif el.tag not in ('eat-comment', 'skip'):
                exists.add((VALUE_TYPES.get(el.tag, el.tag), el.get('name')))

with open(os.path.join(out, 'values', 'pinned_ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids.get('id', {})):
        if ('id', name) not in exists:
            f.write(f'  <item type="id" name="{name}"/>\n')
            exists.add(('id', name))
    f.write('</resources>\n')

with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(exists):
        if name in ids.get(kind, {}):
            f.write(f'  <public type="{kind}" name="{name}" id="0x{ids[kind][name]:08x}"/>\n')
    f.write('</resources>\n')
