#!/usr/bin/env python3
"""The Android part of the Maven build, run in generate-sources: python3 tools/android-res.py TARGET_DIR

- unpacks each AAR dependency (listed by maven-dependency-plugin) and copies its classes into
  target/classes (test-scope AARs into target/test-classes), leaving out its R classes;
- links src/main/res with the AARs' resources using Debian's aapt, which makes the app's R (and that of
  the project's other R packages), R.txt and the resource APK that Robolectric loads;
- writes each AAR package's R class from its own R.txt with the merged ids;
- writes Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

TARGET = os.path.abspath(sys.argv[1])
BASE = os.path.dirname(TARGET)
APP_PACKAGE = 'com.valmefen.app.stay'
EXTRA_PACKAGES = ['com.valmefen.library.ui', 'com.valmefen.library.openid', 'com.valmefen.library.cameraview']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
R_SRC = os.path.join(TARGET, 'generated-sources', 'r')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
ASSETS = os.path.join(BASE, 'src', 'main', 'assets')


def listed(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack(aar):
    folder = os.path.join(TARGET, 'aar', os.path.basename(aar)[:-4])
    if not os.path.isdir(folder):
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder + '.tmp')
        os.rename(folder + '.tmp', folder)
    return folder


def copy_classes(folder, dest):
    stamp = os.path.join(dest, '.aar', os.path.basename(folder))
    if os.path.exists(stamp):
        return
    for jar in [os.path.join(folder, 'classes.jar')] + glob.glob(os.path.join(folder, 'libs', '*.jar')):
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                leaf = entry.rsplit('/', 1)[-1]
                if (entry.endswith('/') or leaf == 'R.class' or leaf.startswith('R$')
                        or entry.startswith('META-INF/') and not entry.startswith('META-INF/services/')):
                    continue
                out = os.path.join(dest, entry)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, 'wb') as f:
                    f.write(z.read(entry))
    os.makedirs(os.path.dirname(stamp), exist_ok=True)
    open(stamp, 'w').close()


def fixed_res(folder):
    """A copy of the AAR's res with what Debian's aapt (v1) rejects written the way it accepts."""
    res, out = os.path.join(folder, 'res'), os.path.join(folder, 'res-fixed')
    if not os.path.isdir(res):
        return None
    if os.path.isdir(out):
        return out
    for root, _, files in os.walk(res):
        for name in files:
            src = os.path.join(root, name)
            dst = os.path.join(out, os.path.relpath(src, res))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            if not name.endswith('.xml'):
                shutil.copyfile(src, dst)
                continue
            with open(src, encoding='utf-8') as f:
                text = f.read()
            text = text.replace('"@id/', '"@+id/')
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
            text = re.sub(r'<attr format="[^"]*"\s+(name="android:)', r'<attr \1', text)
            text = re.sub(r'<dimen name="([^"]+)">\s*(-?[0-9.]+)\s*</dimen>',
                          r'<item name="\1" type="dimen" format="float">\2</item>', text)
            text = re.sub(r'<dimen name="([^"]+)">\s*([0-9.]+%)\s*</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
            with open(dst, 'w', encoding='utf-8') as f:
                f.write(text)
    return out if os.path.isdir(out) else None


def read_symbols(path):
    """R.txt lines 'int[] styleable Name { ... }' -> {(type, name): (java type, value)}."""
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.strip().split(' ', 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_library_r(folder, merged, packages_done):
    manifest = os.path.join(folder, 'AndroidManifest.xml')
    r_txt = os.path.join(folder, 'R.txt')
    if not os.path.exists(manifest) or not os.path.exists(r_txt) or os.path.getsize(r_txt) == 0:
        return
    package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    if package in packages_done or package == APP_PACKAGE or package in EXTRA_PACKAGES:
        return
    packages_done.add(package)
    by_type = {}
    for (kind, name) in read_symbols(r_txt):
        if (kind, name) in merged:
            by_type.setdefault(kind, []).append(name)
    lines = [f'package {package};', '', 'public final class R {']
    for kind in sorted(by_type):
        lines.append(f'  public static final class {kind} {{')
        for name in sorted(by_type[kind]):
            java_type, value = merged[(kind, name)]
            lines.append(f'    public static final {java_type} {name} = {value};')
        lines.append('  }')
    lines.append('}')
    out = os.path.join(R_SRC, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    runtime, test_only = listed('aar-runtime.txt'), []
    test_only = [p for p in listed('aar-test.txt') if p not in runtime]
    folders = []
    for aar in runtime:
        folder = unpack(aar)
        folders.append(folder)
        copy_classes(folder, os.path.join(TARGET, 'classes'))
    for aar in test_only:
        copy_classes(unpack(aar), os.path.join(TARGET, 'test-classes'))

    os.makedirs(R_SRC, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
               '-S', os.path.join(BASE, 'src', 'main', 'res')]
    for folder in folders:
        res = fixed_res(folder)
        if res:
            command += ['-S', res]
    if os.path.isdir(ASSETS):
        command += ['-A', ASSETS]
    command += ['-J', R_SRC, '--extra-packages', ':'.join(EXTRA_PACKAGES), '--output-text-symbols', TARGET,
                '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)

    merged, done = read_symbols(os.path.join(TARGET, 'R.txt')), set()
    for folder in folders:
        write_library_r(folder, merged, done)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write(f'android_merged_manifest={MANIFEST}\nandroid_resource_apk={TARGET}/resources.ap_\n'
                f'android_merged_assets={ASSETS}\nandroid_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    main()
