#!/usr/bin/env bash
# Builds the smartcard stand-in (smartcard.c) and sets up its softhsm2 token.
# Usage: stubs/smartcard/build.sh [output folder, default target/test-classes/smartcard]
# Writes smartcard.bin (the JNI library; LibraryUtil pins no hash for "bin") and the token's
# public keys sign.der and auth.der (X.509 SubjectPublicKeyInfo) into the output folder.
# Needs gcc, a JDK, softhsm2, opensc and libp11-kit-dev (pkcs11.h).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../../target/test-classes/smartcard}"
module=/usr/lib/softhsm/libsofthsm2.so
label="Stand-in Card"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"

gcc -shared -fPIC -O2 -Wall -o "$out/smartcard.bin" "$here/smartcard.c" \
    -I"$java_home/include" -I"$java_home/include/linux" -I/usr/include/p11-kit-1 \
    -DDEFAULT_MODULE="\"$module\"" -ldl

softhsm2-util --delete-token --token "$label" >/dev/null 2>&1 || true
softhsm2-util --init-token --free --label "$label" --so-pin 12345678 --pin 1234 >/dev/null
for key in 1:Authentication:auth 2:Signature:sign; do
    IFS=: read -r id name file <<<"$key"
    pkcs11-tool --module "$module" --token-label "$label" --login --pin 1234 \
        --keypairgen --key-type rsa:1024 --id 0$id --label "$name" >/dev/null
    pkcs11-tool --module "$module" --token-label "$label" --read-object --type pubkey \
        --label "$name" -o "$out/$file.der" >/dev/null
done
