package co.classplus.app.data.model.studentprofile.course

/** One of a user's courses. */
class CourseModel(
    val id: Int = 0,
    val name: String? = null
)
