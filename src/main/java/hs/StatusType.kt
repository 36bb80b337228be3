package hs

/** Where a student's submission of a homework stands; a tutor sets it from the submission's detail. */
enum class StatusType { PENDING, SUBMITTED, CHECKED, RESUBMIT }
