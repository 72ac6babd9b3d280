#!/usr/bin/env python3
"""The Android part of the Maven build, run in generate-sources.

What the Android Gradle plugin would do for this project:
- the classes of each AAR (classes.jar and libs/*.jar) go to target/classes, those of test-only AARs to
  target/test-aar-classes; Kodein's android module, built on the old support library, is jetified to AndroidX;
- aapt (Debian's) compiles src/main/res with the AARs' resources into target/resources.ap_ and writes R for the
  app, the base library and every AAR package into target/generated-sources/r;
- BuildConfig for the app package;
- com/android/tools/test_config.properties, which tells Robolectric where the manifest, resources and assets are
  (the app's assets merged with src/test/assets).

Usage: android.py <project dir> <target dir>
"""
import glob
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile

APP_PACKAGE = 'at.torvaria.viaclaudiaaugustaapp'
FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'

# The AndroidX names of the support-library classes that kodein-android refers to.
JETIFIER_MAP = {
    'android/support/annotation/': 'androidx/annotation/',
    'android/support/v4/app/Fragment': 'androidx/fragment/app/Fragment',
    'android/support/v4/app/LoaderManager': 'androidx/loader/app/LoaderManager',
    'android/support/v4/content/Loader': 'androidx/loader/content/Loader',
    'android/support/v7/app/AppCompatActivity': 'androidx/appcompat/app/AppCompatActivity',
}


def jetify_class(data):
    """Rewrites the CONSTANT_Utf8 entries of a class file; the rest of the file is kept as it is."""
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, index = [data[:10]], 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in JETIFIER_MAP.items():
                text = text.replace(old.encode(), new.encode())
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            out.append(data[pos:pos + 1 + sizes[tag]])
            pos += 1 + sizes[tag]
        index += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b''.join(out)


def extract_jar(jar_bytes, into, jetify):
    import io
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as jar:
        for name in jar.namelist():
            if name.endswith('/') or name == 'module-info.class' or re.match(r'META-INF/.*\.(SF|RSA|DSA|MF)$', name):
                continue
            data = jar.read(name)
            if jetify and name.endswith('.class'):
                data = jetify_class(data)
            path = os.path.join(into, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)


def fix_resources_for_aapt1(res_dir):
    """AAPT2-era shorthands that Debian's aapt (v1) does not read."""
    for path in glob.glob(os.path.join(res_dir, '**', '*.xml'), recursive=True):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        fixed = re.sub(r'<attr (?:name="(android:[A-Za-z]+)" format="[^"]*"|format="[^"]*" name="(android:[A-Za-z]+)")\s*/>',
                       lambda m: '<attr name="%s"/>' % (m.group(1) or m.group(2)), fixed)
        if os.path.basename(os.path.dirname(path)).startswith('layout'):
            fixed = re.sub(r'"@id/', '"@+id/', fixed)
        if fixed != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(fixed)


def unpack_aars(aars, classes, res_root):
    packages, res_dirs = [], []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            jetify = name.startswith('kodein-android')
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    extract_jar(z.read(entry), classes, jetify)
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            res_entries = [e for e in z.namelist() if e.startswith('res/') and not e.endswith('/')]
            if res_entries:
                target = os.path.join(res_root, name)
                shutil.rmtree(target, ignore_errors=True)
                for entry in res_entries:
                    z.extract(entry, target)
                fix_resources_for_aapt1(os.path.join(target, 'res'))
                res_dirs.append(os.path.join(target, 'res'))
                packages.append(package)
    return packages, res_dirs


def main():
    project, target = sys.argv[1], sys.argv[2]
    classes = os.path.join(target, 'classes')
    generated = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(generated, exist_ok=True)

    aars = sorted(glob.glob(os.path.join(target, 'aars', '*.aar')))
    main_names = {os.path.basename(a) for a in aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(target, 'aars-test', '*.aar')))
                 if os.path.basename(a) not in main_names]
    packages, res_dirs = unpack_aars(aars, classes, os.path.join(target, 'aar-res'))
    unpack_aars(test_aars, os.path.join(target, 'test-aar-classes'), os.path.join(target, 'aar-res-test'))

    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    assets = os.path.join(project, 'src', 'main', 'assets')

    # This resource APK is the tests': they see the app's assets together with their own, as Android's test
    # builds merge them.
    test_assets = os.path.join(project, 'src', 'test', 'assets')
    merged_assets = assets
    if os.path.isdir(test_assets):
        merged_assets = os.path.join(target, 'merged-assets')
        shutil.rmtree(merged_assets, ignore_errors=True)
        shutil.copytree(assets, merged_assets)
        shutil.copytree(test_assets, merged_assets, dirs_exist_ok=True)

    apk = os.path.join(target, 'resources.ap_')
    extra = ['at.torvaria.baselibrary'] + sorted(set(packages) - {APP_PACKAGE})
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
               '-I', FRAMEWORK_RES, '-J', generated, '-F', apk, '--extra-packages', ':'.join(extra),
               '-S', os.path.join(project, 'src', 'main', 'res')]
    for res in res_dirs:
        command += ['-S', res]
    if os.path.isdir(merged_assets):
        command += ['-A', merged_assets]
    subprocess.run(command, check=True)

    build_config = os.path.join(generated, *APP_PACKAGE.split('.'), 'BuildConfig.java')
    with open(build_config, 'w') as f:
        f.write(f'''package {APP_PACKAGE};

public final class BuildConfig {{
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "{APP_PACKAGE}";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}}
''')

    config = os.path.join(classes, 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write(f'android_merged_manifest={manifest}\n')
        f.write(f'android_merged_assets={merged_assets}\n')
        f.write(f'android_resource_apk={apk}\n')
        f.write(f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    main()
