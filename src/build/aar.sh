#!/bin/bash
# Called by maven-antrun-plugin (generate-sources) with the paths of all AAR dependencies.
# Unpacks them under target/aar, puts their classes (and the R classes) in target/classes,
# and runs Debian's aapt to build target/resources.ap_ (loaded by Robolectric) and R.java
# for the app package and for every library package that has resources.
# Needs: aapt, android-framework-res, unzip (Debian packages) and the JDK's javac.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=$PWD/target A=$PWD/target/aar G=$PWD/target/generated-sources/r
mkdir -p "$A"
for f in "$@"; do
  d=$A/$(basename "$f" .aar) && echo "$d"
  [ -d "$d" ] && continue
  unzip -qo "$f" -d "$d"
  # aapt (v1) rejects three things found in AARs built with aapt2: <id name=..> tags,
  # a format on android: attrs inside declare-styleable, and @id/ forward references.
  find "$d" -path "$d/res/values*" -name '*.xml' -exec sed -i -E \
    -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$d" -path "$d/res/*" ! -path "$d/res/values*" -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
done | sort > "$A/list.new"
# Nothing to do when the AARs are the same and the app's res, manifest and assets are older than last time.
if cmp -s "$A/list.new" "$A/list" && [ -z "$(find src/main/res src/main/AndroidManifest.xml $(ls -d src/main/assets 2>/dev/null) -newer "$A/list")" ]; then exit 0; fi
# Start target/classes afresh so that the app's classes, which inline R's ids, are recompiled.
rm -rf "$T/classes" "$G" && mkdir -p "$T/classes" "$G"
S=() P=
[ -d src/main/assets ] && S=(-A src/main/assets)
for d in $(cat "$A/list.new"); do
  unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$G" --extra-packages "${P#:}" -F "$T/resources.ap_"
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$G" -name R.java)
mv "$A/list.new" "$A/list"
