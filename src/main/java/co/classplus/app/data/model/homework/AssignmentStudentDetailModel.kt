package co.classplus.app.data.model.homework

import co.classplus.app.data.model.base.BaseResponseModel
import hs.StatusType

/** The answer for one student's submission of a homework. */
class AssignmentStudentDetailModel : BaseResponseModel() {
    /**
     * This is null when the answer carries only the message.
     */
    var data: AssignmentStudentDetail? = null

    /**
     * Every field is nullable, with a null default.
     */
    class AssignmentStudentDetail(
        val homeworkTitle: String? = null,
        val studentName: String? = null,
        val status: StatusType? = null,
        /** The URLs of the files the student handed in. */
        val attachments: List<String>? = null
    )
}
