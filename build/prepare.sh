#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs copied to target/aars into target/classes, makes R
# and target/resources.ap_ with Debian's aapt, builds the "keys" stand-in library and writes
# Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/native $T/test-classes/com/android/tools $T/assets

res_args=(); packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt 10 rejects three aapt2 forms: <id name=".."/>, a format on a redeclared android: attr,
    # and forward @id/ references in layouts.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  fi
  case "$name" in monitor-*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." $T/assets/; fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# androidx.test:monitor's classes are for the tests only.
for d in $T/aar/monitor-*; do unzip -qo "$d/classes.jar" -d $T/test-classes -x 'META-INF/*' || [ $? = 11 ]; done

if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK -S src/main/res "${res_args[@]}" -A $T/assets \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/keys/keys.c -o $T/native/libkeys.so

cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=org.zalvelor.surveymanager
CONF

# The local stand-in server: its build, certificate, trust store and hosts file.
bash build/standins.sh
