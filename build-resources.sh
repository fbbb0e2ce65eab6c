#!/bin/sh
# Run by the pom (generate-sources) after the AARs are copied to target/aar: unpacks each AAR,
# puts its classes on the class path (target/classes), and has Debian's aapt make R for the app and
# every library, with the resource apk that Robolectric loads (target/app.ap_).
# aapt 1 does not take the <id name=".."/> shorthand, so it is rewritten in the unpacked resources
# first. $1 is framework-res.apk.
set -e
T=target; S=''; P=''
mkdir -p $T/generated-sources/r $T/classes
for a in $T/aar/*.aar; do
  d=$a.d; rm -rf $d; mkdir -p $d; (cd $d && jar xf ../$(basename $a))
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' -path '*values*' \
      -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
  if [ -f $d/classes.jar ]; then (cd $T/classes && jar xf ../../$d/classes.jar); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res $S \
  -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "${P#:}"
