#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path and
# makes R with Debian's aapt from src/main/res and every AAR's res (called by pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
rdir=target/generated-sources/r
mkdir -p target/classes target/test-classes "$rdir"
res=(-S src/main/res)
packages="com.zero.weather:com.taldario.lock.weather:com.common.weather:com.ads.lib:com.nox"
for aar in target/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "../$(basename "$aar")")
  # androidx.test:monitor is for the tests only
  if [ "$(basename "$dir")" = monitor ]; then out=target/test-classes; else out=target/classes; fi
  [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "../../$dir/classes.jar")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
rm -rf target/classes/META-INF
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$rdir" -F target/resources.ap_ --extra-packages "$packages"
