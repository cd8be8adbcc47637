#!/bin/bash
# Build step (generate-sources): unpacks the AAR dependencies, compiles the resources with Debian's
# aapt v1 into R classes and a resource apk for Robolectric, and gathers the sources to compile
# (src/main/java and stubs/java, less the files named in build/excluded.txt).
set -e
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/r-src $T/src; mkdir -p $T/aar-x $T/classes $T/r-src $T/src
cp -r src/main/java/. $T/src/; [ -d stubs/java ] && cp -r stubs/java/. $T/src/
grep -v '^\s*\(#\|$\)' build/excluded.txt | sed 's|^src/main/java/||; s|^stubs/java/||' | (cd $T/src && xargs -r rm -f)
S=(-S src/main/res); PKGS=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*' -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/MANIFEST.MF' -d $T/classes 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' -d $T/classes; done
  rm -rf "$d/res/values-v31"   # android:windowSplashScreen* is past the API that aapt v1 knows
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows ids only as <item type="id">, wants forward id references declared,
    # and no format on android: attributes
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E -e 's|<id name="([^"]*)"( */>\|></id>)|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    S+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" -I $FW \
  -J $T/r-src -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${PKGS[*]}"):com.zendarel.media.picker"
# R classes are compiled here, so that both compilers see them as classes
javac -nowarn -d $T/classes $(find $T/r-src -name R.java)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.rendarix.mone
P
