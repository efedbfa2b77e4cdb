package voice.collection.model

/**
 * What a finished recording belongs to: the task, the text read aloud and that text's id. Sent to
 * the server in the end packet.
 */
class VoiceCollectionInfo(
    var taskId: String? = null,
    var text: String? = null,
    var textId: String? = null
)
