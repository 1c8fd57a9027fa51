#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Puts the classes of every AAR dependency on the
# class paths, then runs Debian's aapt once to make R and the resource APK that Robolectric reads.
# Usage: prepare-android.sh <framework-res.apk>
set -euo pipefail
FRAMEWORK_RES="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

# Unpacks one AAR into its own folder (two AARs share the name runtime-1.1.1.aar) and its jars
# into the given classes folder.
unpack() {
    local aar="$1" classes="$2"
    local dir="$T/aar/$(echo "$aar" | sed 's#.*/repository/##; s#/#_#g; s#\.aar$##')"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    echo "$dir"
}

RUNTIME=$(tr ':' '\n' < "$T/aar-runtime.txt" | grep '\.aar$' || true)
TEST=$(tr ':' '\n' < "$T/aar-test.txt" | grep '\.aar$' || true)
LIBDIRS=()
for aar in $RUNTIME; do LIBDIRS+=("$(unpack "$aar" "$T/classes")"); done
for aar in $TEST; do
    echo "$RUNTIME" | grep -qxF "$aar" || unpack "$aar" "$T/test-classes" > /dev/null
done

# The app's res first so it overrides the libraries, then the support library's, then the rest.
# androidx res is left out: its attrs clash with support-compat's, which holds the same names.
RES_ARGS=(-S src/main/res)
for d in "${LIBDIRS[@]}"; do case "$d" in *com_android_support*) [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res");; esac; done
for d in "${LIBDIRS[@]}"; do case "$d" in *com_android_support*|*androidx*) ;; *) [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res");; esac; done
ASSET_ARGS=(-A src/main/assets)
for d in "${LIBDIRS[@]}"; do case "$d" in *materialdatetimepicker*) [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets");; esac; done

R_DIR="$T/generated-sources/r"
rm -rf "$R_DIR" && mkdir -p "$R_DIR"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" -J "$R_DIR" -F "$T/resources.ap_"

# Library code reads the R of its own package. Rather than a full copy of R per package, the app's
# R classes are made extendable and each library R extends them (getstatic resolves through the
# superclass).
APP_R="$R_DIR/com/elvonor/inboard/R.java"
sed -i 's/public static final class /public static class /' "$APP_R"
INNER=$(grep -o 'public static class [a-z_]*' "$APP_R" | awk '{print $4}')
for d in "${LIBDIRS[@]}"; do
    [ -f "$d/AndroidManifest.xml" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="//; s/"//')
    [ -n "$pkg" ] && [ "$pkg" != "com.elvonor.inboard" ] || continue
    out="$R_DIR/${pkg//.//}/R.java"
    [ -f "$out" ] && continue
    mkdir -p "$(dirname "$out")"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for c in $INNER; do echo "    public static class $c extends com.elvonor.inboard.R.$c {}"; done
        echo "}"
    } > "$out"
done
