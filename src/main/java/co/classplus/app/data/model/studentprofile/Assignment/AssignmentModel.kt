package co.classplus.app.data.model.studentprofile.Assignment

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/**
 * One row of a user's assignment list: the assignment, its batch and course, the test type
 * (1 online, 2 offline), its date and the user's submission date (null when not submitted).
 */
class AssignmentModel(
    val title: String? = null,
    val batchName: String? = null,
    val courseName: String? = null,
    val testType: Int = 0,
    val date: String? = null,
    val submittedOn: String? = null,
    val deeplink: DeeplinkModel? = null
)
