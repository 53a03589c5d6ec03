#!/usr/bin/env bash
# Unpacks each AAR: its classes into this module's jar, its resources compiled by aapt2 into
# target/res/<name>.zip, and its package into target/extra-packages.txt (for R classes). Then
# links the framework supplement (symbols newer than the framework-res.apk of Debian).
set -euo pipefail
framework=$1
cd target
rm -rf aar res extra-packages.txt
mkdir -p aar res classes
packages=()
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "aar/$n"
  unzip -q -o "$f" -d "aar/$n"
  if [ -f "aar/$n/classes.jar" ]; then unzip -q -o "aar/$n/classes.jar" -d classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'; fi
  for j in "aar/$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'; fi
  done
  if [ -d "aar/$n/res" ] && [ -n "$(ls -A "aar/$n/res")" ]; then
    aapt2 compile --dir "aar/$n/res" -o "res/$n.zip"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$n/AndroidManifest.xml" | head -1)")
  fi
done
(IFS=:; echo "${packages[*]}") > extra-packages.txt
rm -rf supplement && mkdir -p supplement
aapt2 compile --dir ../supplement/res -o supplement/res.zip
aapt2 link -x -o supplement.apk -I "$framework" --manifest ../supplement/AndroidManifest.xml supplement/res.zip
