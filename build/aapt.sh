#!/usr/bin/env bash
# Unpacks the AARs that the dependency plugin copied, puts their classes on the class paths and
# lets Debian's aapt make R for the app and for every AAR package. $1 is Maven's target folder.
set -euo pipefail
target=$1
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$aars"/*.aar "$aars"/test/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  case $aar in
    "$aars"/test/*) classes=$target/test-classes ;;
    *) classes=$target/classes
       [ -d "$dir/res" ] && res+=(-S "$dir/res")
       packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)") ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/grocery.ap_" \
  --extra-packages "$extra"
echo "android_resource_apk=$target/grocery.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
