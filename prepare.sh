#!/usr/bin/env bash
# Run by Maven: fetches the AndroidX libraries one by one (their POMs don't resolve transitively)
# into target/classes, and gives each AAR and the app an R.
set -e
d=target/deps
if [ ! -e $d/done ]; then
  mkdir -p $d
  a=$(echo androidx.compose.{runtime:runtime{,-saveable},ui:ui{,-geometry,-graphics,-text,-unit,-util},foundation:foundation{,-layout},material:material-ripple}-android:1.7.6:aar \
    androidx.compose.material3:material3-android:1.3.1:aar androidx.activity:activity{,-compose}:1.9.3:aar \
    androidx.lifecycle:lifecycle-{runtime{,-compose}-android,viewmodel-android,viewmodel-savedstate}:2.8.3:aar \
    androidx.lifecycle:lifecycle-common-jvm:2.8.3:jar androidx.savedstate:savedstate:1.2.1:aar \
    androidx.core:core{,-ktx}:1.13.1:aar androidx.test:monitor:1.8.0:aar \
    androidx.customview:customview-poolingcontainer:1.0.0:aar androidx.arch.core:core-{common:2.2.0:jar,runtime:2.2.0:aar} \
    androidx.collection:collection-jvm:1.4.4:jar \
    org.jetbrains.kotlinx:kotlinx-coroutines-{android,core-jvm}:1.7.3:jar)
  i='<artifactItem><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type></artifactItem>'
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>d</groupId><artifactId>d</artifactId><version>1</version>
    <build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>
    <outputDirectory>lib</outputDirectory><artifactItems>$(printf "$i" ${a//:/ })</artifactItems>
    </configuration></plugin></plugins></build></project>" > $d/pom.xml
  mvn -B -q -f $d/pom.xml dependency:copy
  for f in $d/lib/*; do
    if [ "${f%.aar}" = "$f" ]; then unzip -qo "$f" -d target/classes; continue; fi
    unzip -qo "$f" -d "$f.d"
    unzip -qo "$f.d/classes.jar" -d target/classes
    p+=" $(grep -o 'package="[^"]*' "$f.d/AndroidManifest.xml" | cut -d'"' -f2)"
  done
  # One R for all libraries, each id unique and non-zero, as Views use them as tag keys.
  sort -u -k2,3 $d/lib/*.d/R.txt | awk '$2 != t { if (t) print "}"; t = $2; print "public static final class " t " {" }
    $1 == "int" && t != "styleable" { $4 = 2130706433 + n++ }
    { $2 = $3 " ="; $3 = ""; print "public static " $0 ";" }
    END { print "}" }' > $d/R
  for p in $p; do
    mkdir -p target/gen/${p//.//}
    { echo "package $p; public final class R {"; cat $d/R; echo "}"; } > target/gen/${p//.//}/R.java
  done
  touch $d/done
fi
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -J target/gen -F target/app.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk
javac -nowarn -d target/classes $(find target/gen -name R.java)
