#!/bin/sh
# Builds the plate recogniser stand-in under both names GetCarNumberLib loads: build.sh <output dir>
set -e
out=${1:-target/native}
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/libhikplaterecognition.so" "$(dirname "$0")/platerecognition.c"
cp "$out/libhikplaterecognition.so" "$out/libPR.so"
