#!/bin/sh
# Run by exec-maven-plugin in generate-sources, from the project's base directory, after
# maven-dependency-plugin copied the resolved AARs to target/aar/main (compile+runtime scope)
# and target/aar/test (all scopes). Needs the Debian packages aapt, android-framework-res, unzip.
# FW may name another framework file: e.g. android-all-14-robolectric-10818077.jar (API 34) works.
set -eu
T=target
FW=${FW:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FW" ] ||
  { echo "missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x

# 1. AAR classes (classes.jar and libs/*.jar): main AARs into target/classes, which is on the
#    compile and test class paths; test-only AARs (androidx.test:monitor...) into target/test-classes
for a in $T/aar/test/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/x/$n
  if [ -f "$T/aar/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  rm -rf "$d"
  unzip -qqo "$a" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ $? -eq 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do   # keep META-INF/*.kotlin_module: Kotlin needs them
    [ -f "$j" ] && { unzip -qqo "$j" -d "$out" -x META-INF/MANIFEST.MF 2>/dev/null || [ $? -eq 11 ]; }
  done
done

# 2. aapt2-era syntax that the old aapt rejects: <id name=".."/> and a format on an android: attr;
#    and android:lStar (API 31) when the framework file lacks it (Debian's framework-res.apk is API 29)
LSTAR=$(aapt dump resources "$FW" | grep -c ':attr/lStar:' || true)
find $T/aar/x -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' {} +
[ "$LSTAR" -gt 0 ] || find $T/aar/x -path '*/res/values*' -name '*.xml' -exec sed -i '/<attr name="android:lStar"/d' {} +

# 3. R.java for the app and every AAR package (--extra-packages) + the resource APK for Robolectric
RES="" PKGS=""
for a in $T/aar/main/*.aar; do
  d=$T/aar/x/$(basename "$a" .aar)
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
PKGS="$PKGS:com.callaro.gppwebview:com.callaro.gpp.applesignin.unity"   # project packages whose code uses R
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I "$FW" -J $T/generated-sources/r --extra-packages "${PKGS#:}" \
  -F $T/app-resources.ap_

# 4. without android:lStar, androidx.core still reads R.styleable.ColorStateListItem_android_lStar on
#    API 31+ (NoSuchFieldError): alias it to the index of the library attr lStar
[ "$LSTAR" -gt 0 ] || find $T/generated-sources/r -name R.java -exec sed -i \
  's#^\([[:space:]]*\)public static final int ColorStateListItem_lStar = \([0-9]*\);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' {} +

# 5. optional, for speed: keep one full R (the app's); each library R only extends its nested
#    classes (the JVM finds androidx.core.R$attr.x in the superclass). javac 11 s -> 3 s here.
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
APPR=$T/generated-sources/r/$(echo "$APP" | tr . /)/R.java
sed -i 's/^    public static final class /    public static class /' "$APPR"
for p in $(echo "${PKGS#:}" | tr : ' '); do
  { echo "package $p;"; echo "public final class R {"
    sed -n "s/^    public static class \([a-z]*\) {.*/  public static final class \1 extends $APP.R.\1 {}/p" "$APPR"
    echo "}"; } > "$T/generated-sources/r/$(echo "$p" | tr . /)/R.java"
done
