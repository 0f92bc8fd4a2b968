#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml from the hand-kept R.java files.

Reads com/brivedor/meal/R.java (the one source of ids), collects every resource that
src/main/res defines (files per type folder, values entries, @+id/ names, attr enum/flag
names), and pins each defined resource to the id R.java holds for it. Stops with an error
when res/ defines a name R.java lacks (R.java must be extended first), and checks that the
library R classes (org.jallania.pulltorefresh.R, org.jallania.viewswitching.R) hold the same
values as com.brivedor.meal.R for the same names, and that R.styleable arrays list the ids of
the attrs that attrs.xml declares, in the same order.
Usage: gen_public.py [/work/main]
"""
import os, re, sys
import xml.etree.ElementTree as ET

ROOT = sys.argv[1] if len(sys.argv) > 1 else '/work/main'
JAVA = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')


def parse_r(path):
    ints, arrays, cls = {}, {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            cls = m.group(1)
            continue
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and cls:
            ints[(cls, m.group(1))] = int(m.group(2), 0)
        m = re.search(r'static final int\[\]\s*(\w+)\s*=\s*\{([^}]*)\}', line)
        if m and cls:
            arrays[m.group(1)] = [x.strip() for x in m.group(2).split(',') if x.strip()]
    return ints, arrays


def defined_resources():
    """Returns {(type, name)} that res/ defines, plus declare-styleable contents."""
    found, styleables = set(), {}
    for folder in sorted(os.listdir(RES)):
        fdir = os.path.join(RES, folder)
        rtype = folder.split('-')[0]
        for fname in sorted(os.listdir(fdir)):
            path = os.path.join(fdir, fname)
            if rtype != 'values':
                found.add((rtype, fname.split('.')[0]))
            if fname.endswith('.xml'):
                text = open(path, encoding='utf-8').read()
                for name in re.findall(r'"@\+id/(\w+)"', text):
                    found.add(('id', name))
            if rtype != 'values' or fname in ('public.xml', 'ids.xml'):
                continue
            for el in ET.parse(path).getroot():
                tag, name = el.tag, el.get('name')
                if tag == 'item':
                    found.add((el.get('type'), name))
                elif tag == 'declare-styleable':
                    styleables[name] = [a.get('name') for a in el.findall('attr')]
                    for a in el.findall('attr'):
                        if a.get('format') or list(a):
                            found.add(('attr', a.get('name')))
                        for e in list(a):
                            found.add(('id', e.get('name')))
                elif tag == 'attr':
                    found.add(('attr', name))
                    for e in list(el):
                        found.add(('id', e.get('name')))
                elif tag in ('string', 'color', 'dimen', 'style', 'integer', 'bool',
                             'array', 'string-array', 'integer-array', 'plurals'):
                    t = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                    found.add((t, name))
    return found, styleables


def write_ids():
    """aapt checks public.xml before it compiles layouts, so every @+id/ name that res/
    layouts (or menus) use is also declared in values/ids.xml."""
    names = set()
    for folder in os.listdir(RES):
        if folder.startswith('values'):
            continue
        for fname in os.listdir(os.path.join(RES, folder)):
            if fname.endswith('.xml'):
                names.update(re.findall(r'"@\+id/(\w+)"', open(os.path.join(RES, folder, fname), encoding='utf-8').read()))
    out = ['<?xml version="1.0" encoding="utf-8"?>',
           '<!-- Generated: the ids that layouts declare with @+id/, so that public.xml can pin them. -->',
           '<resources>'] + ['    <item type="id" name="%s" />' % n for n in sorted(names)] + ['</resources>']
    with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(out) + '\n')


def main():
    write_ids()
    rmain, rarrays = parse_r(os.path.join(JAVA, 'com/brivedor/meal/R.java'))
    errors = []
    for lib in ('org/jallania/pulltorefresh/R.java', 'org/jallania/viewswitching/R.java'):
        ints, _ = parse_r(os.path.join(JAVA, lib))
        for key, val in ints.items():
            if key[0] == 'styleable':
                continue
            if rmain.get(key) != val:
                errors.append('%s: %s.%s = %d but com.brivedor.meal.R has %s'
                              % (lib, key[0], key[1], val, rmain.get(key)))
    found, styleables = defined_resources()
    entries = []
    for rtype, name in sorted(found):
        rid = rmain.get((rtype, name.replace('.', '_')))
        if rid is None:
            errors.append('res defines %s/%s, which R.java lacks' % (rtype, name))
        else:
            entries.append((rid, rtype, name))
    for sname, attrs in styleables.items():
        want = ['R.attr.' + a for a in attrs]
        if rarrays.get(sname) != want:
            errors.append('styleable %s: attrs.xml order %s, R.java %s' % (sname, want, rarrays.get(sname)))
        for i, a in enumerate(attrs):
            if rmain.get(('styleable', sname + '_' + a)) != i:
                errors.append('R.styleable.%s_%s should be %d' % (sname, a, i))
    seen = {}
    for rid, rtype, name in entries:
        if rid in seen:
            errors.append('id 0x%08x used by %s and %s/%s' % (rid, seen[rid], rtype, name))
        seen[rid] = '%s/%s' % (rtype, name)
    if errors:
        sys.exit('\n'.join(errors))
    out = ['<?xml version="1.0" encoding="utf-8"?>',
           '<!-- Generated from com/brivedor/meal/R.java: pins each resource defined here to its R.java id. -->',
           '<resources>']
    for rid, rtype, name in sorted(entries):
        out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (rtype, name, rid))
    out.append('</resources>')
    with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(out) + '\n')
    print('public.xml: %d entries' % len(entries))


main()
