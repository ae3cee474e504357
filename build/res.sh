#!/bin/bash
# Unpacks the AARs in target/aar, patches their res for Debian's aapt 1, puts their jars' classes into
# target/classes, then runs aapt once: R.java for the app and every AAR package, and target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target S=(-S src/main/res) A=() P=com.lanravio.service
for a in $T/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' \
        -e '/<attr [^>]*name="android:/s/ format="[^"]*"//' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ ! -d "$d/res" ] || S+=(-S "$d/res")
  P+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
done
for a in $T/aar-test/*.aar; do  # test-only AARs (e.g. androidx.test:monitor): classes only
  [ -f $T/aar/${a##*/} ] && continue
  unzip -qo "$a" classes.jar -d $T/aar-test/x && unzip -qo $T/aar-test/x/classes.jar -d $T/test-classes
done
[ ! -d src/main/assets ] || A=(-A src/main/assets)
R=$T/generated-sources/r; rm -rf $T/r && mkdir -p $T/r $R
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${S[@]}" "${A[@]}" -J $T/r --extra-packages "$P" -F $T/app.ap_
find $T/r -name R.java -exec perl -0pi -e 's:/\*.*?\*/::gs' {} +  # strip javadoc; copy only changed files (javac skips the rest)
for f in $(cd $T/r && find . -name R.java); do cmp -s $T/r/$f $R/$f || install -D $T/r/$f $R/$f; done
