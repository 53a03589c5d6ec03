#!/usr/bin/env bash
# Compiles ../src/main/res and links it with the libraries' resources (android-libs) into
# target/aapt/resources.apk, writing R for the app and for every library package.
set -euo pipefail
framework=$1
libs=../android-libs/target
mkdir -p target/aapt target/generated-sources/r
rm -rf target/aapt/app.zip
aapt2 compile --dir ../src/main/res -o target/aapt/app.zip
overlays=()
for z in $(ls "$libs"/res/*.zip | sort); do overlays+=(-R "$z"); done
aapt2 link -o target/aapt/resources.apk -I "$framework" -I "$libs/supplement.apk" \
  --manifest ../src/main/AndroidManifest.xml --auto-add-overlay \
  --java target/generated-sources/r --extra-packages "$(cat "$libs/extra-packages.txt")" \
  $( [ -d ../src/main/assets ] && echo -A ../src/main/assets ) "${overlays[@]}" -R target/aapt/app.zip
