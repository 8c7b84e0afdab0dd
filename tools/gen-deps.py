#!/usr/bin/env python3
"""Writes the flat dependency list between the 'generated' markers of pom.xml.

Maven resolves AAR graphs badly (AAR POMs name AAR dependencies with no <type>, and Maven keeps the
nearest version, not the highest), so the pom lists every artifact of the graph directly, with the
type its POM's packaging gives, the highest version any POM asks for, and a *:* exclusion.
Edit ROOTS (and IGNORED), then run: python3 tools/gen-deps.py
"""
import os, re, subprocess, sys, tempfile, urllib.request
import xml.etree.ElementTree as ET

ROOTS = '''
androidx.appcompat:appcompat:1.3.1
androidx.constraintlayout:constraintlayout:2.0.4
androidx.drawerlayout:drawerlayout:1.1.1
androidx.recyclerview:recyclerview:1.2.1
androidx.multidex:multidex:2.0.1
androidx.room:room-runtime:2.4.2
androidx.security:security-crypto:1.1.0
androidx.loader:loader:1.1.0
androidx.lifecycle:lifecycle-process:2.3.1
com.google.android.material:material:1.4.0
com.android.volley:volley:1.2.1
com.github.bumptech.glide:glide:4.12.0
io.reactivex.rxjava2:rxjava:2.2.21
io.reactivex.rxjava2:rxandroid:2.1.1
com.jakewharton.rxbinding3:rxbinding:3.1.0
com.squareup.retrofit2:retrofit:2.9.0
com.squareup.retrofit2:converter-gson:2.9.0
com.google.code.gson:gson:2.8.9
com.squareup.picasso:picasso:2.5.2
com.google.zxing:core:3.4.1
org.apache.commons:commons-lang3:3.12.0
org.simpleframework:simple-xml:2.7.1
org.bouncycastle:bcprov-jdk15on:1.70
com.otaliastudios:cameraview:2.7.2
com.google.firebase:firebase-messaging:22.0.0
com.google.firebase:firebase-iid:21.1.0
com.google.firebase:firebase-crashlytics:18.4.3
com.google.firebase:firebase-analytics:21.1.0
com.facebook.android:facebook-core:8.2.0
com.facebook.android:facebook-share:8.2.0
com.facebook.android:facebook-applinks:8.2.0
'''.split()
# Provided by android-all, the Kotlin plugin or another entry, or clashing with Android's own classes.
IGNORED = {'org.jetbrains.kotlin:kotlin-stdlib', 'org.jetbrains.kotlin:kotlin-stdlib-common',
           'org.jetbrains.kotlin:kotlin-stdlib-jdk7', 'org.jetbrains.kotlin:kotlin-stdlib-jdk8',
           'stax:stax-api', 'stax:stax', 'xpp3:xpp3', 'org.jetbrains:annotations',
           'org.jetbrains.kotlinx:kotlinx-coroutines-core',
           # Replaced by stand-ins in stubs/java: they need Google Play services on the device.
           'com.google.android.gms:play-services-location', 'com.google.android.gms:play-services-base',
           'com.google.android.gms:play-services-ads-identifier'}
REPO = os.path.expanduser('~/.m2/repository')
CENTRAL = 'https://repo.maven.apache.org/maven2'
NS = '{http://maven.apache.org/POM/4.0.0}'


def path(g, a, v, ext):
    return f"{REPO}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"


def fetch(coords):
    """Has Maven download the POMs (and their parents) of coords, one run for the lot."""
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                   f'</exclusion></exclusions></dependency>' for g, a, v in coords)
    with tempfile.TemporaryDirectory() as d:
        with open(f'{d}/pom.xml', 'w') as f:
            f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                    f'<groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>{deps}'
                    '</dependencies></project>')
        subprocess.run(['mvn', '-q', '-f', f'{d}/pom.xml', 'dependency:resolve'], check=True)


def served(g, a, v):
    """v if the registry has it, else the next version it serves (the newest, if none is newer)."""
    base = f"{CENTRAL}/{g.replace('.', '/')}/{a}"
    try:
        urllib.request.urlopen(urllib.request.Request(f'{base}/{v}/{a}-{v}.pom', method='HEAD'))
        return v
    except OSError:
        listed = re.findall(r'<version>([^<]+)</version>', urllib.request.urlopen(f'{base}/maven-metadata.xml').read().decode())
        listed = sorted((x for x in listed if not re.search(r'alpha|beta|rc', x, re.I)), key=key)
        newer = [x for x in listed if key(x) >= key(v)]
        print(f'{g}:{a}:{v} is not served, taking {(newer or listed)[-1 if not newer else 0]}', file=sys.stderr)
        return (newer or listed)[-1 if not newer else 0]


def text(el, name):
    child = el.find(NS + name)
    return child.text.strip() if child is not None and child.text else None


def model(g, a, v):
    """Properties, dependency management, dependencies and packaging of a POM, with its parents'."""
    if not os.path.exists(path(g, a, v, 'pom')):
        fetch([(g, a, v)])
    root = ET.parse(path(g, a, v, 'pom')).getroot()
    props, managed, parent = {'project.version': v, 'pom.version': v, 'project.groupId': g}, {}, root.find(NS + 'parent')
    if parent is not None:
        pg, pa, pv = text(parent, 'groupId'), text(parent, 'artifactId'), text(parent, 'version')
        pprops, pmanaged, _, _ = model(pg, pa, pv)
        props.update(pprops)
        managed.update(pmanaged)
        props['project.parent.version'] = pv
    for p in root.find(NS + 'properties') or []:
        props[p.tag.replace(NS, '')] = (p.text or '').strip()
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s or '')
    dm = root.find(NS + 'dependencyManagement')
    for d in (dm.find(NS + 'dependencies') if dm is not None else None) or []:
        managed[(sub(text(d, 'groupId')), sub(text(d, 'artifactId')))] = sub(text(d, 'version'))
    deps = []
    for d in root.find(NS + 'dependencies') or []:
        if text(d, 'scope') in ('test', 'provided', 'system') or text(d, 'optional') == 'true':
            continue
        dg, da = sub(text(d, 'groupId')), sub(text(d, 'artifactId'))
        deps.append((dg, da, sub(text(d, 'version')) or managed.get((dg, da))))
    return props, managed, deps, text(root, 'packaging') or 'jar'


def plain(version):
    """'[1.2.0]' or '[1.0,2.0)' -> the lowest version it allows."""
    return re.split(r'[,\]\)]', version.lstrip('[('))[0]


def key(version):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r'[.\-]', version)]


def main():
    chosen, todo, seen = {}, [tuple(r.split(':')) for r in ROOTS], set()
    while todo:
        todo = [(g, a, v if os.path.exists(path(g, a, v, 'pom')) else served(g, a, v)) for g, a, v in todo
                if f'{g}:{a}' not in IGNORED]
        missing = [c for c in set(todo) if not os.path.exists(path(*c, 'pom'))]
        if missing:
            fetch(missing)
        nxt = []
        for g, a, v in todo:
            old = chosen.get((g, a))
            if old and key(old) >= key(v):
                continue
            chosen[(g, a)] = v
            if (g, a, v) not in seen:
                seen.add((g, a, v))
                nxt += [(dg, da, plain(dv)) for dg, da, dv in model(g, a, v)[2] if dv]
        todo = nxt
    lines = []
    for (g, a), v in sorted(chosen.items()):
        packaging = model(g, a, v)[3]
        kind = 'aar' if packaging == 'aar' or os.path.exists(path(g, a, v, 'aar')) else 'jar'
        lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                     f'<type>{kind}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                     f'</exclusion></exclusions></dependency>')
    pom = open('pom.xml').read()
    begin, end = '<!-- generated by tools/gen-deps.py: begin -->', '<!-- generated by tools/gen-deps.py: end -->'
    head, rest = pom.split(begin)
    pom = head + begin + '\n' + '\n'.join(lines) + '\n    ' + end + rest.split(end)[1]
    open('pom.xml', 'w').write(pom)
    print(f'{len(lines)} dependencies written', file=sys.stderr)


if __name__ == '__main__':
    main()
