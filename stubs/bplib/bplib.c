/* Stands in for bplib, the native library of the BPLab blood-pressure program (BpLabLibrary.java).
 * OpenBpwFile appends the file it was given to bplib.log in the current folder and, as BPLab does
 * when the doctor saves the study, leaves the viewed study as ad.bpw beside it. Returns 0, or -1
 * when the file cannot be read.
 * Build: gcc -shared -fPIC -o libbplib.so bplib.c */
#include <stdio.h>
#include <stdint.h>
#include <string.h>

int64_t OpenBpwFile(const char *fileName) {
    FILE *log = fopen("bplib.log", "a");
    if (log) { fprintf(log, "%s\n", fileName); fclose(log); }
    FILE *in = fopen(fileName, "rb");
    if (!in) return -1;
    char out[4096];
    snprintf(out, sizeof out, "%s", fileName);
    char *slash = strrchr(out, '/');
    snprintf(slash ? slash + 1 : out, sizeof out - (slash ? slash + 1 - out : 0), "ad.bpw");
    FILE *ad = fopen(out, "wb");
    char buf[8192];
    size_t n;
    while (ad && (n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, ad);
    fclose(in);
    if (ad) fclose(ad);
    return ad ? 0 : -1;
}
