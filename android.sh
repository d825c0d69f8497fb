#!/usr/bin/env bash
# Run by Maven first: fetches the Android libraries (AARs), unpacks their classes into target/classes,
# and builds R and res.apk with Debian's aapt.
set -e
T=$PWD/target A=$PWD/target/aar
AARS=(androidx.appcompat:appcompat{,-resources}:1.3.1 androidx.core:core{,-ktx}:1.6.0 androidx.activity:activity:1.3.1
androidx.fragment:fragment:1.3.6 androidx.savedstate:savedstate:1.1.0 androidx.arch.core:core-runtime:2.2.0
androidx.lifecycle:lifecycle-{runtime,viewmodel,viewmodel-ktx,viewmodel-savedstate,livedata,livedata-core}:2.3.1
androidx.constraintlayout:constraintlayout:2.1.4 com.google.android.material:material:1.0.0
androidx.navigation:navigation-{common,runtime,fragment,fragment-ktx,ui}:2.3.0
androidx.room:room-{runtime-android,ktx,rxjava2}:2.8.5 androidx.sqlite:sqlite-{,framework-}android:2.6.2
com.google.dagger:dagger-android{,-support}:$1 com.github.bumptech.glide:{glide,gifdecoder}:4.15.1
androidx.customview:customview:1.1.0 androidx.drawerlayout:drawerlayout:1.1.1 androidx.loader:loader:1.0.0
androidx.vectordrawable:vectordrawable{,-animated}:1.1.0 androidx.exifinterface:exifinterface:1.3.6
androidx.test:monitor:1.8.0 androidx.test.espresso:espresso-idling-resource:3.7.0)
# and the plain jars, with what they depend on
JARS=(org.jetbrains.kotlin:kotlin-stdlib:$2 org.jetbrains.kotlinx:kotlinx-coroutines-{android,rx2}:1.8.1
io.reactivex.rxjava2:rxjava:2.2.21 com.google.dagger:dagger:$1 com.squareup.retrofit2:converter-gson:2.12.0
androidx.room:room-common-jvm:2.8.5 androidx.lifecycle:lifecycle-common:2.3.1 androidx.arch.core:core-common:2.2.0
androidx.collection:collection-jvm:1.5.0 androidx.constraintlayout:constraintlayout-core:1.0.4
com.github.bumptech.glide:{disklrucache,annotations}:4.15.1)
dep() { IFS=: read g a v <<< "$1"; echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version>$2</dependency>"; }
if [ ! -d "$A/lib" ]; then
  mkdir -p "$A"
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aar</artifactId><version>1</version><dependencies>'
    for c in "${AARS[@]}"; do dep $c '<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'; done
    for c in "${JARS[@]}"; do dep $c; done; echo '</dependencies></project>'; } > "$A/pom.xml"
  mvn -q -f "$A/pom.xml" dependency:copy-dependencies -DoutputDirectory="$A/lib"
fi
rm -rf "$T/classes" "$T/gen" "$A/x" && mkdir -p "$T/classes" "$T/gen" "$A/x"
for j in "$A"/lib/*.jar; do unzip -qo "$j" -d "$T/classes"; done
rm -f "$T/classes/module-info.class"
S=() P=
for f in "$A"/lib/*.aar; do
  d=$A/x/$(basename "$f" .aar)
  unzip -qo "$f" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  # material's classes only back navigation-ui; aapt v1 can't compile its resources, and no view uses them
  if [ -d "$d/res" ] && [[ $f != *material* ]]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; /<declare-styleable/,/<\/declare-styleable>/{/name="android:/s/ format="[^"]*"//}' {} +
    S+=(-S "$d/res") P=$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  fi
done
aapt package -f -m --auto-add-overlay -J "$T/gen" -S src/main/res "${S[@]}" --extra-packages "${P#:}" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F "$T/res.apk"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name '*.java')
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/res.apk" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
