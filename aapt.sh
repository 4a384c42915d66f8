#!/bin/sh
# Links a module's resources with Debian's aapt. The AARs that Maven copied to target/aar are
# unpacked: their classes go into target/classes (so on the class path), their res/ is linked after
# the module's own. Writes target/resources.ap_ (for Robolectric) and, with an argument, R into it.
set -e
mkdir -p target/classes
res="" pkgs=""
for aar in target/aar/*.aar; do
	[ -e "$aar" ] || continue
	dir=${aar%.aar}
	rm -rf "$dir" && mkdir -p "$dir"
	(cd "$dir" && jar xf "../$(basename "$aar")")
	(cd target/classes && jar xf "../../$dir/classes.jar")
	if [ -d "$dir/res" ]; then
		res="$res -S $dir/res"
		pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
	fi
done
if [ -n "$1" ]; then
	mkdir -p "$1"
	set -- -m -J "$1" --extra-packages "${pkgs#:}"
fi
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk "$@" -F target/resources.ap_
