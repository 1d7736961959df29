#!/bin/bash
# Run by exec-maven-plugin in generate-sources, from the project directory, with the JDK's home as
# its argument. Needs: aapt, unzip, android-framework-res, gcc.
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test} and unzips
#     their classes into target/classes (main) or target/test-classes (test scope);
#  2. runs aapt once: R.java for the app and every library with resources, and target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, which Robolectric reads from the class path;
#  4. builds the native core stand-in (stubs/native) into target/native/libcashcore-lib.so.
set -euo pipefail
JAVA_HOME=${1:-$JAVA_HOME}
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
T=target
aapt_args=(-S src/main/res)
packages=()
for scope in main test; do
  classes=$T/classes; [ $scope = test ] && classes=$T/test-classes
  mkdir -p "$classes"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ $scope = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      aapt_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
  done
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  "${aapt_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
mkdir -p $T/native
gcc -shared -fPIC -O2 -pthread -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o $T/native/libcashcore-lib.so stubs/native/cashcore-lib.c
