#!/usr/bin/env bash
# Build step run by Maven in the initialize phase (see pom.xml): unpacks the AARs that
# copy-dependencies put in target/aar-files, puts their classes in target/classes, fixes their
# res for Debian's aapt 1, and links the app's and libraries' res into R classes and the
# binary resources file that Robolectric loads.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools src/main/assets
if [ ! -f $T/aars/.done ]; then
  for f in $T/aar-files/*.aar; do
    n=$(basename "$f" .aar); mkdir -p "$T/aars/$n"; unzip -qo "$f" -d "$T/aars/$n"
  done
  for j in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'
  done
  # aapt 1 fixes: <id> tags, redefined android: attrs with a format, forward @id references.
  find $T/aars -path '*/res/values*/*.xml' -print0 | xargs -0 perl -0pi -e \
    's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr\s+)format="[^"]*"\s+(name="android:[^"]*")/$1$2/g; s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g'
  find $T/aars -path '*/res/layout*/*.xml' -print0 | xargs -0 perl -pi -e 's/"\@id\//"\@+id\//g'
  touch $T/aars/.done
fi
S=(-S src/main/res)
PK=()
for d in $T/aars/*/; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PK+=("$p")
done
PKS=$(printf '%s\n' "${PK[@]}" | sort -u | grep -vx com.ixdenia.android | paste -sd:)
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets \
  -I $FW --extra-packages "$PKS" -J $T/generated-sources/r -F $T/resources.ap_ > $T/aapt.log 2>&1 \
  || { grep -v 'nothing matches overlay' $T/aapt.log >&2; exit 1; }
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixdenia.android
P
