# Unpacks the AARs given: classes into target/classes; Debian's aapt makes the R classes and app.ap_.
set -e
mkdir -p target/gen target/classes
n=0 res= pkgs=
for aar in "$@"; do
  n=$((n+1)); d=target/aar/$n; mkdir -p $d; unzip -qo "$aar" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.ap_ --extra-packages ${pkgs#:}
javac -nowarn -d target/classes $(find target/gen -name R.java)
