#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aar (their
# classes into target/classes) and makes R and target/app.ap_ with Debian's aapt.
set -e
cd target
mkdir -p classes r
res=""
pkgs=""
for aar in aar/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf ../../"$aar")
    if [ -f "$dir/classes.jar" ]; then (cd classes && jar xf ../"$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J r -F app.ap_ --extra-packages "${pkgs#:}"
