/*
 * Filters a given participant list by the search query and publishes the result. It also sets a
 * flag for a search with no match, and a list-updated flag that the screen clears after handling
 * it.
 */
package app.liveclass.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import co.classplus.app.data.model.antmedia.RoomParticipants
import k7.UploadManager
import liveroom.LiveRoomManager
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject

/** The people list's search: the participants whose names hold the query; the layout's binding shows them. */
class RoomViewModel @Inject constructor(private val uploadManager: UploadManager) : ViewModel() {
    private var searchQuery = ""
    val searchResults = MutableLiveData<CopyOnWriteArrayList<RoomParticipants>>()
    private val isListUpdated = MutableLiveData(false)
    private val isNoPeerFoundOnSearch = MutableLiveData(false)

    /** Nobody but the host is in the room. */
    private val isNoPeerJoined = Transformations.map(LiveRoomManager.instance.participantCount) { it <= 1 }

    /**
     * Null when the upload manager has no organisation settings.
     */
    fun getOrganizationDetails() = uploadManager.getOrgSettings()?.data

    fun getSearchQuery() = searchQuery

    fun searchParticipants(query: String, list: CopyOnWriteArrayList<RoomParticipants>) {
        searchQuery = query
        // Matching ignores case, and an empty query matches everyone. The results are a new list,
        // not the caller's.
        val found = list.filterTo(CopyOnWriteArrayList()) { it.name.contains(query, ignoreCase = true) }
        searchResults.value = found
        // Only a non-empty query with no match counts as no peer found, so clearing the search
        // never shows it.
        isNoPeerFoundOnSearch.value = query.isNotEmpty() && found.isEmpty()
        isListUpdated.value = true
    }

    fun resetListUpdated() {
        isListUpdated.value = false
    }

    fun getIsListUpdated(): LiveData<Boolean> = isListUpdated

    fun getIsNoPeerFoundOnSearch(): LiveData<Boolean> = isNoPeerFoundOnSearch

    fun getIsNoPeerJoined(): LiveData<Boolean> = isNoPeerJoined
}
