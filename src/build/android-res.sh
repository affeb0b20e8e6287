#!/usr/bin/env bash
# Android resource step for a Gradle-free Maven build. Run by Maven (generate-sources)
# from the project directory:
#   android-res.sh <build dir> <manifest> <res dir> <extra R packages, colon-separated> <assets dir>
# 1. unpacks each AAR that Maven copied to <build dir>/aar-files into <build dir>/aar/<name>/ and
#    its classes.jar (+ libs/*.jar) into <build dir>/classes, the one folder Maven puts on every
#    class path (compile, test, exec); so Kotlin must not write there (see pom.xml);
# 2. runs Debian's aapt over the app res + every AAR res: R.java for the app package, the
#    extra packages and every AAR package (same ids) into <build dir>/generated-sources/r,
#    and the binary resource apk <build dir>/resources.ap_ with the assets (the example's settings);
# 3. writes com/android/tools/test_config.properties, which Robolectric reads from the test class path.
set -euo pipefail
out=$(realpath -m "$1"); manifest=$(realpath "$2"); res=$(realpath "$3"); extra=$4; assets=$(realpath "$5")
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "android-res.sh: needs Debian's aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }

rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res_args=(-S "$res")
for aar in "$out"/aar-files/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$out/classes" && jar xf "$jar"); fi
  done
  if [ -d "$dir/res" ]; then
    # aapt (v1) knows no <id name="x"/> shorthand (lifecycle 2.3, savedstate 1.1 use it)
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done

package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" -A "$assets" -I "$framework" \
  --custom-package "$package" --extra-packages "${extra#:}" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

# binary resource mode needs only the apk (its compiled manifest is read from it)
echo "android_resource_apk=$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
