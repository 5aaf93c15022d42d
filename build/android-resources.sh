#!/usr/bin/env bash
# Maven's generate-sources step for Android without Gradle: unpacks the AARs that the dependency plugin
# copied to target/aar, puts their classes on the class path (target/classes, or target/test-classes for the
# test-only ones), patches their res/ for Debian's aapt v1 (framework-res.apk, API 29), then runs aapt to make
# R.java for every R package and the resource APK that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
# the packages whose R the project's own code imports, besides the manifest's
OWN_R=com.qualador.jdxzs.phone.check:com.qualador.jdxzs.common:com.qualador.jdxzs.base:com.qualador.navigationbar:com.qualador.pjt.basewebview

rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=() pkgs=()

unpack() { # $1 aar, $2 classes dir
  local d="$T/aars/$(basename "$1" .aar)"
  mkdir -p "$d"
  unzip -qo "$1" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    patch_res "$d/res"
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}

patch_res() { # makes AAR resources readable for aapt v1 against API 29
  local r=$1
  rm -rf "$r"/*-v3[0-9] "$r"/*-v[4-9][0-9]
  find "$r" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
    s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g;
    s#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;
    s#\s*<attr name="android:lStar"\s*/>##g;'
  find "$r" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'
  # aapt v1 knows no <macro>: each use takes the macro's value
  if grep -rlq '<macro ' "$r"; then
    find "$r" -name '*.xml' -print0 | xargs -0 perl -0 -e '
      my (%m, %f); for my $p (@ARGV) { local $/; open my $h, "<", $p; $f{$p} = <$h>;
        while ($f{$p} =~ m#<macro name="([^"]*)">(.*?)</macro>#gs) { $m{$1} = $2 } }
      for my $p (keys %f) { my $t = $f{$p}; $t =~ s#\s*<macro name="[^"]*">.*?</macro>##gs;
        $t =~ s#\@macro/([A-Za-z0-9_.]+)#$m{$1}#g; next if $t eq $f{$p}; open my $h, ">", $p; print $h $t }'
  fi
}

for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$OWN_R:$(IFS=:; echo "${pkgs[*]}")" \
  -F "$T/resources.ap_"

# core reads ColorStateListItem_android_lStar, an API 31 attribute that framework-res 29 lacks; the javadoc
# that aapt writes is dropped, as it is most of the text that javac and kotlinc would read
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 perl -0pi -e \
  's#/\*\*.*?\*/\s*##gs; s#(public static final int ColorStateListItem_lStar = (\d+);)#$1\n        public static final int ColorStateListItem_android_lStar = $2;#'

mkdir -p "$T/test-classes/com/android/tools"
echo "android_resource_apk=$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"

