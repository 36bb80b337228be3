// Stand-in for the file picker library's sort order (filesort.FileSortType), which no registry
// serves: how the stand-in picker orders the files it lists.
package filesort

enum class FileSortType {
    NAME,
    NONE
}
