#!/bin/sh
# Test scanner: removes a file that holds the marker INFECTED and exits 1; exits 0 for any other file.
if grep -q INFECTED "$1"; then
	echo "$1: Test.Marker FOUND"
	rm "$1"
	exit 1
fi
echo "$1: OK"
