#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aars and target/test-aars (their classes go
# to target/classes and target/test-classes), links the app's and the libraries' resources with
# Debian's aapt into R classes and target/resources.ap_, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar file, folder to unzip its classes into
	local dir="$T/aar/$(basename "$1" .aar)"
	if [ ! -d "$dir" ]; then
		unzip -qo "$1" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
		for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
	fi
	return 0
}
for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do unpack "$aar" "$T/test-classes"; done

res=() packages=()
for aar in "$T"/aars/*.aar; do
	dir="$T/aar/$(basename "$aar" .aar)"
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	packages+=("$package")
	# androidx 1.0.0 (from play-services-basement) clashes with the support library's attributes.
	case "$package" in androidx.*) continue ;; esac
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

here=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$T/resources.ap_
android_custom_package=com.obberio.antitheftalarm
CONF
