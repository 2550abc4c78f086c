package app.editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo
import java.io.File

/**
 * Shared by the activity's screens around the image editor: the form hands over the image to
 * edit, the editor publishes the edited file's info, and the form or summary applies it.
 */
class LoginViewModelHolder : ViewModel() {

    private val imageFile = MutableLiveData<File?>()
    private val editedFile = MutableLiveData<DapFileInfo?>()

    fun getImageFile(): LiveData<File?> = imageFile

    fun getPhotoFile(): LiveData<File?> = imageFile

    fun setImageFile(file: File?) = imageFile.postValue(file)

    fun getEditedFile(): LiveData<DapFileInfo?> = editedFile

    fun editedFileInfo(): LiveData<DapFileInfo?> = editedFile

    fun setEditedFile(info: DapFileInfo?) = editedFile.postValue(info)

    /** Forgets the image being edited and the last edit result. */
    fun clearSession() {
        imageFile.postValue(null)
        editedFile.postValue(null)
    }
}
