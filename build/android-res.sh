#!/usr/bin/env bash
# Android glue for a Maven build without the Android SDK/Gradle (Debian packages: aapt, android-framework-res).
#  1. unzips every AAR that maven-dependency-plugin copied to target/aars/{main,test}
#     and unzips its classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  2. aapt2 compile: each AAR's res/ (cached per AAR) and the app's src/main/res
#  3. aapt2 link against API 29 framework-res.apk: library res and app res as overlays (-R, the app last, wins),
#     --extra-packages = every AAR's manifest package -> R.java for the app AND each library (AARs ship no R.class)
#     -> target/src (compiled together with the sources), target/android/resources.ap_ (for Robolectric)
# usage: android-res.sh <basedir> <builddir>
set -euo pipefail
B=$1; T=$2
AAPT2=${AAPT2:-/usr/lib/android-sdk/build-tools/debian/aapt2}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$B/src/main/AndroidManifest.xml
OUT=$T/android
mkdir -p "$OUT/compiled" "$T/classes" "$T/test-classes" "$T/src"
for tool in "$AAPT2" "$FRAMEWORK"; do
  [ -e "$tool" ] || { echo "missing $tool: apt-get install -y aapt android-framework-res" >&2; exit 1; }
done

unpack() {  # <aar-root> <classes-dest>
  local root=$1 dest=$2 a d j
  [ -d "$root" ] || return 0
  for a in "$root"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; unzip -qo "$a" -d "$d"; touch "$d"
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" >/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" >/dev/null || true; done
  done
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

LIBS=(); PKGS=()
for a in "$T"/aars/main/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; n=$(basename "$d")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    z=$OUT/compiled/$n.zip
    if [ ! -f "$z" ] || [ "$a" -nt "$z" ]; then "$AAPT2" compile --dir "$d/res" -o "$z"; fi
    LIBS+=(-R "$z")  # as overlays: a value two libraries both define (media and appcompat colours) is taken from the later one
  fi
done
rm -f "$OUT/compiled/app.zip"
"$AAPT2" compile --dir "$B/src/main/res" -o "$OUT/compiled/app.zip"

ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)")

rm -rf "$OUT/r-src"
"$AAPT2" link -I "$FRAMEWORK" --manifest "$MANIFEST" \
  "${LIBS[@]}" -R "$OUT/compiled/app.zip" --auto-add-overlay \
  "${EXTRA[@]}" "${ASSETS[@]}" \
  --java "$OUT/r-src" --output-text-symbols "$OUT/R.txt" \
  -o "$OUT/resources.ap_"
# app R.java -> target/src (compiled with the sources); library R.java (dozens of big, identical classes,
# needed only at run time by AAR bytecode) -> compiled once here with javac, cached by content hash.
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
APP_R=${APP_PKG//.//}/R.java
mkdir -p "$T/src/$(dirname "$APP_R")"; cp "$OUT/r-src/$APP_R" "$T/src/$APP_R"; rm "$OUT/r-src/$APP_R"
HASH=$(find "$OUT/r-src" -name R.java | sort | xargs cat | sha1sum | cut -c1-40)
if [ "$(cat "$OUT/r-lib.sha1" 2>/dev/null)" != "$HASH" ]; then
  rm -rf "$OUT/r-lib-classes"; mkdir -p "$OUT/r-lib-classes"
  find "$OUT/r-src" -name R.java > "$OUT/r-lib.list"
  [ -s "$OUT/r-lib.list" ] && javac -nowarn -encoding UTF-8 --release 8 -d "$OUT/r-lib-classes" @"$OUT/r-lib.list" 2>&1 | grep -v 'warning: \[options\]' || true
  echo "$HASH" > "$OUT/r-lib.sha1"
fi
cp -r "$OUT/r-lib-classes/." "$T/classes/"
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
echo "android-res: $((${#LIBS[@]} / 2)) AAR res sets + app res -> $OUT/resources.ap_; R.java for app + ${#PKGS[@]} library packages"
