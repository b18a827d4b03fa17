#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources):
#   1. explode every AAR that maven-dependency-plugin copied to target/aars
#   2. put each AAR's classes.jar (and libs/*.jar) into target/classes, so javac,
#      kotlinc and surefire all see them (Maven itself puts no AAR on a class path)
#   3. run Debian's aapt over app res + every AAR's res: R.java for the app and for
#      every library package (--extra-packages), and target/resources.ap_ for Robolectric
set -euo pipefail
BASEDIR=$1; TARGET=$2; FRAMEWORK_RES=$3
AARS=$TARGET/aars; EXPLODED=$TARGET/aars-exploded; CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$EXPLODED" "$CLASSES" "$GEN"
res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 can't parse two things that aapt2-era AARs contain:
    #   <id name="x"/>                         -> <item type="id" name="x"/>
    #   <attr format="dimension" name="android:translationX"/> inside a declare-styleable
    #     ("Attribute android:translationX has already been defined")  -> drop the format
    #   <dimen name="x">30%</dimen> ("Fraction types not allowed") -> <item type="dimen" format="fraction">
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
      #   resources only for API > 29 (values-v31 uses @android:color/system_*): dropped
      find "$dir/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])([^0-9].*)?$' -exec rm -rf {} +
      #   forward references "@id/x" in layouts (aapt2 accepts them) -> "@+id/x"
      find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    rm -f "$CLASSES/.aar-$name"
    touch "$dir/.done"
  fi
  # classes must be (re)copied if target/classes was cleaned independently
  [ -f "$CLASSES/.aar-$name" ] || {
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$CLASSES"
    done
    touch "$CLASSES/.aar-$name"; }
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  # every "<pkg>/R$..." string in the library's bytecode (AAR classes.jar ships no R classes)
  if [ ! -f "$dir/.rrefs" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -p "$jar" '*.class' 2>/dev/null | grep -a -o -E '[A-Za-z0-9_/$]+/R\$[a-z]+' || true
    done | sort -u > "$dir/.rrefs"
  fi
done
# R classes only for library packages whose R some library's bytecode references (18 of 46
# here; saves ~20 s of javac over ~70 MB of R.java). ALL_R=1 generates every package's R.
if [ "${ALL_R:-0}" != 1 ]; then
  cat "$EXPLODED"/*/.rrefs | sort -u > "$TARGET/aar-r-refs.txt"
  used=()
  for pkg in "${pkgs[@]}"; do
    grep -q -F "${pkg//.//}/R\$" "$TARGET/aar-r-refs.txt" && used+=("$pkg")
  done
  pkgs=("${used[@]}")
fi
# the loading view's stand-in (stubs/avi) has no AAR; the code reads com.wang.avi.R.string.app_name
pkgs+=(com.wang.avi)
# keep META-INF/*.kotlin_module (Kotlin needs them to see top-level/extension functions
# such as androidx.core.view.isVisible); only the jar manifests are dropped
rm -f "$CLASSES/META-INF/MANIFEST.MF"
extra=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$GEN"; mkdir -p "$GEN"
assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
echo "[android-prepare] aapt: ${#res_args[@]} -S args, ${#pkgs[@]} extra packages" >&2
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"
