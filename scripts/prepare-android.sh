#!/bin/bash
# Run by Maven in generate-sources. Puts the classes of every AAR that Maven copied to
# target/aar onto the class path (target/classes), makes their resources readable for
# Debian's aapt, and links the app's and the libraries' resources once: R for every
# package into target/generated-sources/r and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/aapt

resdirs=()
packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ] || [ "$0" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # attributes newer than the API level Debian's framework-res knows (Glance's layout-v31/v33
    # use none, and its code names layouts that only they hold)
    if [ -d "$dir/res" ]; then
      find "$dir"/res -maxdepth 1 -name '*-v3[0-9]*' ! -name 'layout-v3*' -exec rm -rf {} +
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/android:lStar/d' \
        -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g'
      # aapt1 takes no forward @id references
      find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
      # aapt2 macros (material): put each value where it is used, then drop the definitions
      python3 - "$dir/res" <<'PY'
import os, re, sys
files = [os.path.join(d, f) for d, _, fs in os.walk(sys.argv[1]) for f in fs if f.endswith('.xml')]
macros = {}
for f in files:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
        macros[name] = value
if macros:
    for f in files:
        text = open(f).read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], new)
        if new != text:
            open(f, 'w').write(new)
PY
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$pkg")
  fi
done

# R classes the app's own code imports, besides its manifest package
app_packages=(com.samsung.msci.aceh com.samsung.msci.aceh.module.quran com.samsung.msci.aceh.module.prayertime com.samsung.msci.aceh.module.hajjumrah)
packages+=("${app_packages[@]:1}")
extra=$(IFS=:; echo "${packages[*]}")

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

# link again only when the app's resources, manifest, assets or libraries changed
stamp=$( (find src/main/res src/main/assets src/main/AndroidManifest.xml "$0" -type f 2>/dev/null | sort | xargs md5sum; ls $T/aar) | md5sum | cut -d' ' -f1)
if [ -f $T/aapt/resources.ap_ ] && [ "$(cat $T/aapt/stamp 2>/dev/null)" = "$stamp" ]; then
  exit 0
fi
rm -rf $T/aapt/r
mkdir -p $T/aapt/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I $FRAMEWORK --extra-packages "$extra" \
  -J $T/aapt/r -F $T/aapt/resources.ap_

# android:lStar (API 31) was dropped above; androidx.core reads its index, which then stands for
# the library's own lStar attribute
find $T/aapt/r -name R.java -print0 | xargs -0 sed -i \
  's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

# the app's R packages are compiled with the code; the libraries' R straight into classes
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
for pkg in "${app_packages[@]}"; do
  d=${pkg//.//}
  mkdir -p $T/generated-sources/r/$d
  mv $T/aapt/r/$d/R.java $T/generated-sources/r/$d/R.java
done
find $T/aapt/r -name R.java > $T/aapt/library-r.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/aapt/library-r.txt
echo "$stamp" > $T/aapt/stamp
