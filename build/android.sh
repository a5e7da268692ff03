#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes into the class folders) and makes R and
# the resources APK with Debian's aapt. Skips aapt when no input changed.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # $1 = folder of .aar files, $2 = class folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; touch "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]  # 11: no META-INF to leave out
    done
  done
}
unpack "$aars/main" "$target/classes"
unpack "$aars/test" "$target/test-classes"
args=() pkgs=()
for dir in "$aars"/main/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && pkgs+=("$pkg")
done
stamp=$target/aapt.stamp
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$aars"/main -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
touch "$stamp"
