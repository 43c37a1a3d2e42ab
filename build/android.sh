#!/usr/bin/env bash
# Unpacks the support library's AARs (classes into target/classes, androidx.test's into
# target/test-classes) and runs Debian's aapt to make R and the resource package that
# Robolectric reads (target/app.ap_, named in src/test/resources/com/android/tools/).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar/main $t/aar/test
res=()
for kind in main test; do
  dest=$t/classes; [ $kind = test ] && dest=$t/test-classes
  for aar in $t/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $dest
    [ $kind = main ] && [ -d "$dir/res" ] && res+=(-S "$dir/res")
  done
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.fragment \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_
