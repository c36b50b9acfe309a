#!/usr/bin/env bash
# Stand-in for the external document analyzers that the *.command keys of a company's conf name
# (word, excel, powerpoint, pdf, cad, image and tif). The real ones render previews and extract
# text; this one only reads the source file: with -doIndex 1 it writes the file's text to
# <docId>.txt, and it writes the page count (one page per form feed, plus one; 0 with -doPub 0;
# -1 when the source cannot be read) and a newline to <docId>.out, in the folders that the conf
# named by -c gives for the container (-m). It always exits 0: MSAnalyzerJob reads the result
# from .out.
# Every option takes one value; those it does not need are skipped.
conf= mode= doPub=0 docId= src= doIndex=0
while [ $# -gt 1 ]; do
    case "$1" in
        -c) conf=$2 ;;
        -m) mode=$2 ;;
        -doPub) doPub=$2 ;;
        -d) docId=$2 ;;
        -s) src=$2 ;;
        -doIndex) doIndex=$2 ;;
    esac
    shift 2
done

# the value of one entry of the conf (a Java Properties XML file, one entry a line)
setting() {
    sed -n "s|.*<entry key=\"$1\">\(.*\)</entry>.*|\1|p" "$conf" | head -n 1
}

# the folders that MSAnalyzerJob.getExitCode and SolrIndexerJob.index read for each container
case "${mode^^}" in
    BACKUP) outKey=document.text.path textKey=document.text.path ;;
    PROJECT) outKey=project.document.path textKey=project.text.path ;;
    MYFILES) outKey=myfiles.text.path textKey=myfile.text.path ;;
    SHARE) outKey=share.document.path textKey=share.text.path ;;
    DEPARTMENT) outKey=department.document.path textKey=department.text.path ;;
    *) echo "unknown container: $mode" >&2; exit 0 ;;
esac
outFile="$(setting "$outKey")/$docId.out"

if [ ! -f "$src" ] || [ ! -r "$src" ]; then
    echo "cannot read the source file: $src" >&2
    echo -1 > "$outFile"
    exit 0
fi

if [ "$doIndex" = 1 ]; then
    tr '\f' '\n' < "$src" > "$(setting "$textKey")/$docId.txt"
fi

pages=0
if [ "$doPub" = 1 ]; then
    pages=$(( $(tr -cd '\f' < "$src" | wc -c) + 1 ))
fi
echo "$pages" > "$outFile"
exit 0
