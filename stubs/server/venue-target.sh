#!/bin/sh
# Writes src/main/res/raw/target, the organizations file of the venue SDK (Organization.Organizations), in its
# format: a 16-byte block that is both AES key and IV, then AES/CBC/PKCS5 of the JSON list of organizations.
# It names the stand-in's environment (VenueHandler) and that environment's key (data/venue.json "key").
# Run from the project directory; the output is committed.
BLOCK=5f3a9c1e7d2b4860a1c3e5f708192a3b
JSON='[{"name":"Stadium","product":"stadium","list":[{"name":"production","environment_url":"http://127.0.0.1:8089/venue/environment","key":"standin-venue-environment"}]}]'
OUT=src/main/res/raw/target
printf '%s' "$BLOCK" | xxd -r -p > "$OUT"
printf '%s' "$JSON" | openssl enc -aes-128-cbc -K "$BLOCK" -iv "$BLOCK" >> "$OUT"
