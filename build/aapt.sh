#!/bin/sh
# Compiles the app's resources with Debian's aapt into R classes (target/generated-sources/r) and target/resources.ap_.
# $1: the framework jar to link against; $2: the extra packages (':'-separated) that get an R of their own.
set -e
S=''
for d in target/aars/*/res; do S="$S -S $d"; done
P=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' target/aars/*/AndroidManifest.xml | sort -u | tr '\n' ':')
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $S -A src/main/assets -I "$1" --extra-packages "$P$2" -F target/resources.ap_
