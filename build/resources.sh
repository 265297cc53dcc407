#!/usr/bin/env bash
# Build step run by the pom (antrun, generate-sources): unpacks the AARs that Maven copied to
# target/aar-files, puts their classes on the class path, and makes R and the resource apk with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars && mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
done
# androidx first, Support 28 last, so that its classes win where both hold one
unpack() { unzip -qo "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }  # 11: an empty jar
for d in $T/aars/*; do
  case $(basename "$d") in androidx.test*) dest=$T/test-classes;; *) dest=$T/classes;; esac
  case $(basename "$d") in com.android.support.*) continue;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unpack "$j" $dest; done
done
for d in $T/aars/com.android.support.*; do
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unpack "$j" $T/classes; done
done
# resources: the app's res first (first wins), then each AAR's; androidx.core's R comes from its
# package name alone (its attrs clash with support-compat's)
S=(-S src/main/res); P=androidx.core
for d in $T/aars/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  P="$P:$pkg"
  case $(basename "$d") in androidx.core.*|androidx.test*) continue;; esac
  S+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets "${S[@]}" \
  --extra-packages "$P" -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.weather.channel.weatherwourldapp
P
