#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory.
# Turns the AARs that maven-dependency-plugin copied to target/aar/{main,test} into
#   - classes: main AARs -> target/classes (so javac and the tests see them),
#              test AARs -> target/test-aar-classes (surefire additionalClasspathElements)
#   - R.java for the app and for every main AAR's package -> target/generated-sources/r
#   - binary resources (resources.arsc, binary manifest, res/) -> target/android/resources.ap_
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk   # Android 10 (API 29) framework resources
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-res.sh: installing aapt and android-framework-res with apt-get" >&2
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

T=target
rm -rf "$T/aar/x" "$T/test-aar-classes" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/android"

res_args=() pkgs=()
for kind in main test; do
  out="$T/classes"; [ $kind = test ] && out="$T/test-aar-classes"
  for aar in "$T"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/x/$kind/$(basename "$aar" .aar)"
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
    done
    if [ $kind = main ]; then
      [ -d "$d/res" ] && res_args+=(-S "$d/res")
      # the library's code needs an R class iff its R.txt is non-empty
      [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
done

# -S order = precedence: the app's res first, then the libraries' (added as overlays)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  $([ -d src/main/assets ] && echo "-A src/main/assets") \
  -I "$FW" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" \
  -F "$T/android/resources.ap_"
