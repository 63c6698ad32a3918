#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks
# the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes (test-only AARs into target/test-classes), and links the app's resources with
# theirs through aapt into the R classes (target/generated-sources/r) and target/resources.ap_,
# which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # aar, folder for its classes
    local d="$T/aar-x/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        # exit 11: the jar has no META-INF to leave out
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    return 0
}

res=(-S src/main/res); assets=(); packages=()
for aar in "$T"/aar/main/*.aar; do
    unpack "$aar" "$T/classes"
    d="$T/aar-x/$(basename "$aar" .aar)"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$T"/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# aapt 1 knows the values XML of the support library, not four forms that the AndroidX
# resources use: rewrite them in the unpacked copies, in the order aapt reads the folders.
python3 - "${res[@]}" <<'EOF'
import re, sys, pathlib
defined = set()
attr = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)
for folder in sys.argv[2::2]:
    for xml in sorted(pathlib.Path(folder).glob('values*/*.xml')):
        text = xml.read_text(encoding='utf-8')
        def one(m):
            rest, body = m.group(1), m.group(3)
            name = re.search(r'name="([^"]+)"', rest).group(1)
            if name == 'android:lStar':
                return ''
            full = 'format=' in rest or (body or '').strip() != ''
            if full and (name.startswith('android:') or name in defined):
                return '<attr name="%s"/>' % name
            if full:
                defined.add(name)
            return m.group(0)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', attr.sub(one, text))
        if new != text and not folder.startswith('src/'):
            xml.write_text(new, encoding='utf-8')
EOF

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" ${assets[@]+"${assets[@]}"} \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -F "$T/resources.ap_"
