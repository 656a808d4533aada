#!/usr/bin/env bash
# Unpack every AAR dependency (direct + transitive, incl. test scope), put its
# classes.jar where android-maven-plugin's lifecycle participant expects it,
# compile app + AAR resources with aapt1 into R.java + resources.ap_, and
# write Robolectric's com/android/tools/test_config.properties.
#
# usage: build-res.sh <basedir> <builddir> <dependency-list-file>
set -euo pipefail

BASEDIR=$1
BUILD=$2
DEPLIST=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
LIBS=$BUILD/unpacked-libs          # android-maven-plugin default
RDIR=$BUILD/generated-sources/r
APK=$BUILD/resources.ap_
TESTCFG=$BUILD/generated-test-resources/robolectric/com/android/tools

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PKG=$(pkg_of "$MANIFEST")

res_args=()
extra=()
# dependency:list lines look like
#   "   androidx.core:core:aar:1.1.0:compile:/root/.m2/.../core-1.1.0.aar"
# (jar lines get a " -- module ..." suffix; stripped defensively). Order = resolution
# order, i.e. a library comes before its own dependencies -> higher overlay priority.
while IFS= read -r line; do
  line=${line%% -- *}
  line=$(echo "$line" | sed 's/^ *//')
  [[ $line == *:aar:* ]] || continue
  IFS=: read -r g a t v s file <<<"$line"
  # android-maven-plugin naming: first letter of each groupId segment
  short=$(echo "$g" | awk -F. '{for (i = 1; i <= NF; i++) printf "%s", substr($i, 1, 1)}')
  dir=$LIBS/${short}_${a}_${v}
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$file" -d "$dir"
  # keep a (valid, empty) classes.jar even if the AAR has none
  [[ -f $dir/classes.jar ]] || printf 'PK\005\006%018d' 0 | tr 0 '\000' > "$dir/classes.jar"
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    # aapt1 does not know aapt2's short <id name="x"/> form (lifecycle >= 2.3, core >= 1.5 ...)
    find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$dir/res")
  fi
  p=$(pkg_of "$dir/AndroidManifest.xml")
  if [[ -n $p && $p != "$APP_PKG" && " ${extra[*]-} " != *" $p "* ]]; then
    extra+=("$p")
  fi
done < "$DEPLIST"

# the bundled AndroidXChipTextView reads its own R
extra+=(com.miredor.chiptextviewandroidx)

rm -rf "$RDIR"
mkdir -p "$RDIR" "$TESTCFG"
extra_joined=$(IFS=:; echo "${extra[*]-}")

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$APP_RES" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -A "$ASSETS" \
  -J "$RDIR" \
  ${extra_joined:+--extra-packages "$extra_joined"} \
  -F "$APK"
set +x

cat > "$TESTCFG/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
echo "build-res: ${#extra[@]} library packages, R sources in $RDIR, apk $APK"
