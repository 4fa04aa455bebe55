#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the support library AARs, puts their
# classes on the class path, runs Debian's aapt over the app's and the libraries' resources
# (R.java for each package and target/resources.ap_ with the assets) and writes the file that
# tells Robolectric where the resources, manifest and assets are.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools src/main/assets
args=() packages=()
for aar in $T/aars/*.aar; do
	dir=$T/aar/$(basename "$aar" .aar)
	if [ ! -d "$dir" ]; then
		unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
	-S src/main/res "${args[@]}" -A src/main/assets --extra-packages "$extra" \
	-I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
root=$(pwd)
case $T in /*) out=$T ;; *) out=$root/$T ;; esac
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.quanerex.scrabble.classicwordsplus
PROPS
