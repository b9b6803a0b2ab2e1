#!/usr/bin/env bash
# Run by Maven at initialize: fetches the AndroidX and Compose libraries one by one (their POMs
# don't resolve transitively), unpacks their classes into target/classes and gives each AAR its R.
set -e
d=target/deps
if [ ! -e $d/done ]; then
  mkdir -p $d/lib target/classes target/gen
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>d</groupId><artifactId>d</artifactId><version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><outputDirectory>lib</outputDirectory><artifactItems>'
    for a in androidx.compose.runtime:runtime{,-saveable}-android:1.7.6:aar \
      androidx.compose.ui:ui{,-geometry,-graphics,-text,-unit,-util}-android:1.7.6:aar \
      androidx.compose.animation:animation{,-core}-android:1.7.6:aar \
      androidx.compose.foundation:foundation{,-layout}-android:1.7.6:aar \
      androidx.compose.material:material-ripple-android:1.7.6:aar \
      androidx.compose.material3:material3-android:1.3.1:aar androidx.activity:activity{,-compose}:1.9.3:aar \
      androidx.lifecycle:lifecycle-{runtime{,-compose}-android,viewmodel-android,viewmodel-savedstate}:2.8.3:aar \
      androidx.lifecycle:lifecycle-common-jvm:2.8.3:jar androidx.savedstate:savedstate:1.2.1:aar \
      androidx.core:core:1.13.1:aar androidx.emoji2:emoji2:1.3.0:aar \
      androidx.customview:customview-poolingcontainer:1.0.0:aar androidx.arch.core:core-common:2.2.0:jar \
      androidx.arch.core:core-runtime:2.2.0:aar androidx.collection:collection-jvm:1.4.4:jar \
      androidx.annotation:annotation-jvm:1.8.1:jar androidx.test:monitor:1.8.0:aar \
      org.jetbrains.kotlinx:kotlinx-coroutines-{android,core-jvm}:1.7.3:jar; do
      IFS=: read -r g n v t <<< "$a"
      echo "<artifactItem><groupId>$g</groupId><artifactId>$n</artifactId><version>$v</version><type>$t</type></artifactItem>"
    done
    echo '</artifactItems></configuration></plugin></plugins></build></project>'; } > $d/pom.xml
  mvn -B -q -f $d/pom.xml dependency:copy
  r=()
  for f in $d/lib/*; do
    if [ "${f%.aar}" = "$f" ]; then unzip -qo "$f" -d target/classes; continue; fi
    rm -rf $d/x; unzip -qo "$f" -d $d/x
    unzip -qo $d/x/classes.jar -d target/classes
    [ -s $d/x/R.txt ] && cp $d/x/R.txt "$f.txt" && r+=(pkg="$(grep -o 'package="[^"]*' $d/x/AndroidManifest.xml | cut -d'"' -f2)" "$f.txt")
  done
  # One id for each type and name across all libraries, unique and non-zero, as Views use them as tag keys.
  awk 'FNR == 1 { if (o) print "}}" > o; close(o); t = pkg; gsub(/\./, "/", t)
      system("mkdir -p target/gen/" t); o = "target/gen/" t "/R.java"; t = ""
      print "package " pkg "; public final class R {" > o }
    $2 != t { if (t) print "}" > o; t = $2; print "public static final class " t " {" > o }
    $1 == "int" && t != "styleable" { if (!((t, $3) in id)) id[t, $3] = 2130706433 + n++; $4 = id[t, $3] }
    { s = $4; for (i = 5; i <= NF; i++) s = s " " $i; print "public static " $1 " " $3 " = " s ";" > o }
    END { print "}}" > o }' "${r[@]}"
  javac -nowarn -d target/classes $(find target/gen -name R.java)
  touch $d/done
fi
