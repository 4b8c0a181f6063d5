#!/usr/bin/env bash
# Build helper, run by Maven in generate-sources: jetifies the AARs that still name android.support,
# unpacks every AAR (classes onto the class path, res for aapt), then lets Debian's aapt make R for the
# app and every library and the resource apk that Robolectric reads.
# Args: JETIFIER_CLASSPATH FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
JCP=$1
FRAMEWORK=$2
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes

# AARs built against the old support library
jet=()
for a in $T/aars/library-1.1.5.aar $T/aars/library-5.4.3.aar $T/aars/materialdatetimepicker-2.5.0.aar; do
  jet+=("$a" "$a.jet")
done
java -cp "$JCP" build/Jetify.java "${jet[@]}"
for ((i = 0; i < ${#jet[@]}; i += 2)); do mv "${jet[i+1]}" "${jet[i]}"; done

unpack() { # AAR, directory whose class path gets its classes
  local d=$T/aar/$(basename "$1" .aar)
  mkdir -p "$d" && (cd "$d" && unzip -qo "$OLDPWD/$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && unzip -qo "$OLDPWD/$j" -x 'META-INF/*')
  done
  return 0
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-classes; done

# assets: the libraries' under the app's own
rm -rf $T/assets && mkdir -p $T/assets
for d in $T/aar/*/assets; do if [ -d "$d" ]; then cp -r "$d/." $T/assets/; fi; done
cp -r src/main/assets/. $T/assets/

# res dirs: the app's first, rangebar's last (its classes carry baked-in styleable indexes)
res=(-S src/main/res)
pkgs=()
for d in $T/aar/*/; do
  n=$(basename "$d")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case $p in androidx.cardview|zalvara.progressus.si|"") ;; *) pkgs+=("$p") ;; esac
  if [ "${n#rangebar-}" = "$n" ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
res+=(-S $T/aar/rangebar-1.0.0/res)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res[@]}" -A $T/assets --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/resources.ap_
