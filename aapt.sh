# Run by pom.xml: unpacks the AARs in target/aar, makes R with aapt, tells Robolectric of the res.
set -e
cd target
mkdir -p classes gen test-classes/com/android/tools
S= P=
for a in aar/*.jar; do unzip -qo $a -d classes; done
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk --extra-packages ${P#:}
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_resource_apk=%s/res.apk\nandroid_merged_manifest=%s/../src/main/AndroidManifest.xml\n' \
  "$PWD" "$PWD" > test-classes/com/android/tools/test_config.properties
