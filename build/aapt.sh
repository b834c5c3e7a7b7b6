#!/usr/bin/env bash
# Ressources Android sans Gradle : décompresse les AAR copiés par Maven, met leurs classes sur le
# class path, puis compile leurs res/ et src/main/res avec l'aapt de Debian (R de l'application et
# de chaque bibliothèque, resources.ap_ pour Robolectric).
set -euo pipefail
T=$1
A=$T/aars
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RES=(-S src/main/res)
PAQUETS=()

for aar in "$A"/main/*.aar "$A"/test/*.aar; do
    [ -f "$aar" ] || continue
    d=$A/x/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    case "$aar" in */test/*) classes=$T/test-classes ;; *) classes=$T/classes ;; esac
    mkdir -p "$classes"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$d/res" ] && [ "$classes" = "$T/classes" ]; then
        # aapt v1 ne lit ni <id name="x"/> d'aapt2 ni android:lStar (absent de l'API 29)
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
            -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
        RES+=(-S "$d/res")
        if [ -f "$d/R.txt" ]; then
            p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
            [ -n "$p" ] && PAQUETS+=("$p")
        fi
    fi
done

mkdir -p "$T/generated-sources/r"
EXTRA=$(printf '%s\n' "${PAQUETS[@]}" | sort -u | grep -vx 'androidx.credentials.play.services.auth' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${RES[@]}" --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"
